package audio;

import android.os.Handler;
import android.os.Looper;

/**
 * Carries commands from the screens to the listener that the running activity registers; the
 * listener is called on the main thread.
 */
public class AudioEngine {
    public enum AudioCommand { CHANGE_TRIGGER_CHECKBOXES_FROM_TRIGGER_CONFIG }

    public interface Listener {
        void onCommand(AudioCommand command, int value, Object object);
    }

    private static Listener listener;

    public static void setListener(Listener newListener) {
        listener = newListener;
    }

    /**
     * May be called from any thread; the listener runs later on the main thread, never before send
     * returns.
     */
    public static void send(final AudioCommand command, final int value, final Object object) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Read when the post runs, so a command queued before setListener(null) is
                // dropped.
                Listener current = listener;
                if (current != null) current.onCommand(command, value, object);
            }
        });
    }
}
