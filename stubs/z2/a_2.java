package z2;

import android.content.Context;
import android.os.Looper;

/**
 * Stand-in for the Play services API description, which is not served here: its client builder
 * and the client type that it builds.
 */
public final class a_2 {
    public abstract static class a_3 {
        public abstract f_2 b(Context context, Looper looper, b3.d_2 clientSettings, Object options, e_2.a_2 callbacks, e_2.b_2 failedListener);
    }

    public interface f_2 {
    }
}
