package com.example.morenoe.msdviewmobile.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveResourceClient;

/**
 * Base of the screens that use Google Drive. When the screen starts it creates the Drive clients
 * for the signed-in account and calls onDriveClientReady once. With nobody signed in
 * onDriveClientReady is still called, so a subclass can sign in or out; a Drive request made then
 * shows "Not signed in" and ends the screen without uploading.
 */
public abstract class BaseDemoActivity extends Activity {

    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;

    /**
     * onStart runs again whenever the screen comes back to the front; the action must run only
     * once per instance.
     */
    private boolean driveClientReadyCalled = false;

    /**
     * Runs once per instance when the screen starts, with the clients set if an account is signed
     * in.
     */
    protected abstract void onDriveClientReady();

    /** The signed-in account, or null when nobody is signed in. */
    public static GoogleSignInAccount getSignedInAccount(Context context) {
        return GoogleSignIn.getLastSignedInAccount(context);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (driveClientReadyCalled) {
            return;
        }
        driveClientReadyCalled = true;
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            initializeDriveClient(account);
        }
        onDriveClientReady();
    }

    /** Signs the account in (it stays signed in across restarts) and ends the screen. */
    protected void signIn() {
        GoogleSignInAccount account = GoogleSignIn.signIn(this);
        initializeDriveClient(account);
        showMessage("Signed in");
        finish();
    }

    /** Signs the account out, drops the clients and ends the screen. */
    protected void signOut() {
        GoogleSignIn.signOut(this);
        mDriveClient = null;
        mDriveResourceClient = null;
        showMessage("Signed out");
        finish();
    }

    private void initializeDriveClient(GoogleSignInAccount account) {
        mDriveClient = Drive.getDriveClient(getApplicationContext(), account);
        mDriveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
    }

    protected DriveClient getDriveClient() {
        return mDriveClient;
    }

    /**
     * The client of the signed-in account. With nobody signed in the screen ends and the returned
     * client fails every request, so nothing is uploaded.
     */
    protected DriveResourceClient getDriveResourceClient() {
        if (mDriveResourceClient == null) {
            showMessage("Not signed in");
            finish();
            return Drive.getDriveResourceClient(getApplicationContext(), null);
        }
        return mDriveResourceClient;
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
