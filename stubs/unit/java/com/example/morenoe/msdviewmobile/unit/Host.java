// Stand-in for the Android host under Robolectric, for tests and the start example.
package com.example.morenoe.msdviewmobile.unit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part under Robolectric: pairs units, starts the activities the app asks for,
 * keeps a back stack and runs the main looper while the app's timers and threads work in real
 * time. {@link #screenshot} needs the test class to run with {@code @GraphicsMode(NATIVE)} for
 * real pixels.
 */
public final class Host {

    private static final List<ActivityController<? extends Activity>> STACK = new ArrayList<>();

    private Host() {
    }

    /** A bonded device with this name on the default adapter, which is switched on. */
    public static BluetoothDevice pairUnit(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        return device;
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public static Activity start(Intent intent) {
        try {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            return launch(cls.asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // CLEAR_TASK clears the stack here even without FLAG_ACTIVITY_NEW_TASK, which Android
        // requires with it. Other flags, and launch modes such as singleTop, are ignored here,
        // while Android applies them.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : STACK) {
                c.get().finish();
            }
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            boolean clear = false;
            for (ActivityController<? extends Activity> c : STACK) {
                clear |= c.get().getClass() == cls;
                if (clear) {
                    c.get().finish();
                }
            }
        }
        ActivityController<? extends Activity> previous = top();
        if (previous != null) {
            previous.pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        shadowOf(controller.get()).setIsTaskRoot(STACK.stream().allMatch(c -> c.get().isFinishing()));
        STACK.add(controller);
        controller.setup();
        if (previous != null) {
            previous.stop();
        }
        sweep();
        return controller.get();
    }

    /**
     * Destroys finished activities in Android's order: a finished top pauses, the one below
     * restarts and resumes, and only then does the finished one stop.
     */
    private static void sweep() {
        ActivityController<? extends Activity> top = top();
        List<ActivityController<? extends Activity>> finished = new ArrayList<>();
        for (ActivityController<? extends Activity> c : STACK) {
            if (c.get().isFinishing()) {
                finished.add(c);
            }
        }
        if (finished.contains(top)) {
            top.pause();
        }
        STACK.removeAll(finished);
        if (top() != null && top() != top) {
            top().restart().resume();
        }
        for (ActivityController<? extends Activity> c : finished) {
            if (c == top) {
                c.stop();
            }
            c.destroy();
        }
    }

    private static ActivityController<? extends Activity> top() {
        return STACK.isEmpty() ? null : STACK.get(STACK.size() - 1);
    }

    /** Starts the next activity the app asked for (intents naming no app activity are skipped). */
    public static Activity follow() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents with no component are dropped here, while Android resolves an implicit
            // intent to a matching activity or throws ActivityNotFoundException.
            if (intent.getComponent() != null) {
                try {
                    if (Activity.class.isAssignableFrom(Class.forName(intent.getComponent().getClassName()))) {
                        return start(intent);
                    }
                } catch (ClassNotFoundException ignored) {
                    // not an activity of the app
                }
            }
        }
        return null;
    }

    public static Activity followUntil(Class<?> cls, long timeoutMs) {
        waitFor(() -> {
            follow();
            return cls.isInstance(current());
        }, timeoutMs);
        return current();
    }

    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached within " + timeoutMs + " ms");
            }
            step();
        }
    }

    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Runs the main looper for 20 ms of clock and lets 20 ms of real time pass. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AssertionError(e);
        }
    }

    /** The activity in front, after finished ones are destroyed. */
    public static Activity current() {
        sweep();
        return top() == null ? null : top().get();
    }

    /** Sends the app to the background, as Home does: the screen in front stops. */
    public static void home() {
        top().pause().stop();
    }

    /** Brings the app back to the foreground: the screen in front starts again. */
    public static void comeBack() {
        top().restart().resume();
    }

    /** Presses Back on the current activity; if it finishes, the previous one comes back. */
    public static void back() {
        current().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        sweep();
    }

    /** Draws the activity's window into target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) {
        View view = activity.getWindow().getDecorView();
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** Forgets the back stack (destroying what is in it) and every simulated unit. */
    public static void reset() {
        for (ActivityController<? extends Activity> c : STACK) {
            try {
                c.get().finish();
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that fails on the way down is dropped anyway
            }
        }
        STACK.clear();
        SimulatedUnit.reset();
    }
}
