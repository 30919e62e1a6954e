package app.play;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.g0_2;

/**
 * Client builder override; b() takes the building arguments but returns no client.
 */
final class ClientBuilder extends z2.a_2.a_3 {
    @Override
    public final z2.a_2.f_2 b(Context context, Looper looper, b3.d_2 clientSettings, Object options, z2.e_2.a_2 callbacks, z2.e_2.b_2 failedListener) {
        g0_2.a(options);
        int value = s3.a_2.M;
        // No client is ever built: this always ends in a NullPointerException
        throw null;
    }
}
