package app.play;

import android.content.Context;
import android.os.Looper;

import androidx.appcompat.app.g0_2;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Client builder override; buildClient() takes the building arguments but returns no client.
 */
final class ClientBuilder extends Api.AbstractClientBuilder<Api.Client, Object> {
    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        g0_2.a(options);
        int value = s3.a_2.M;
        // No client is ever built: this always ends in a NullPointerException
        throw null;
    }
}
