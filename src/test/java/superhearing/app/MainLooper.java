package superhearing.app;

import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

/**
 * Waits for the main looper, and for work that other threads post to it.
 */
public final class MainLooper {
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            main.idle();
            main.poll(100);
        }
    }
}
