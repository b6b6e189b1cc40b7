// Stand-in for the Android support library (com.android.support:support-compat, not served here):
// only the members this app calls (ActivityCompat.requestPermissions). It forwards to the
// platform's runtime-permission request, which exists from API 23 on.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /**
     * Asks the user for the given permissions. The answer arrives, as with the support library,
     * in activity.onRequestPermissionsResult(requestCode, permissions, grantResults).
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support library, this has no fallback for API levels below 23.
        activity.requestPermissions(permissions, requestCode);
    }
}
