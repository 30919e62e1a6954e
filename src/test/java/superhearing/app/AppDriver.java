package superhearing.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.function.BooleanSupplier;

import app.res.ViewIds;
import superhearing.app.activities.MainActivity;

/**
 * Starts the app as the launcher does and waits for the main looper and for work that other
 * threads post to it.
 */
public final class AppDriver {
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("superhearing", Context.MODE_PRIVATE);
    }

    public static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    // A start after the disclaimer was accepted on a launch that shows no dialog.
    public static MainActivity startConsented() {
        // The rating is marked done, so the third launch does not show the rating dialog.
        prefs().edit().putBoolean("disclaimerConsent", true).putInt("launchTimes", 2).putBoolean("ratingComplete", true).commit();
        return start();
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    /**
     * Runs only what is already queued on the main looper. Work still running on another thread is
     * not waited for.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Needs the paused looper mode, because the main looper's shadow is cast to
     * ShadowPausedLooper.
     */
    public static void waitFor(BooleanSupplier condition) {
        ShadowPausedLooper main = Shadow.extract(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // Runs what is queued, then waits up to 100 ms for other threads to post more before
            // checking again. After 10 seconds it fails.
            main.idle();
            main.poll(100);
        }
    }
}
