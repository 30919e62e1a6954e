/*
 * Starts an ad load on the calling thread or on vg0.b, chosen by two runtime flags. The public
 * load() fixes the ad unit id to null and delegates to loadInternal(). Both paths build the same
 * z90 from the provider's a() result and call b with the callback, so AdLoadTask.run() must stay
 * in step with the inline branch. An instance only wraps a j3_2 and returns its a() string.
 */
package app.ads;

import a2.f_2;

import android.content.Context;

import com.google.android.gms.internal.ads.av;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.vg0;
import com.google.android.gms.internal.ads.z90;

import i2.j3_2;
import i2.y_2;

import app.ads.AdLoadCallback;

public class AdLoader {

    private final j3_2 adSource;

    public AdLoader(j3_2 request) {
        this.adSource = request;
    }

    public static void load(Context context, a2.b_2 request,
                            f_2 provider,
                            AdLoadCallback loadCallback) {
        loadInternal(context, request, provider, null, loadCallback);
    }

    private static void loadInternal(Context context, a2.b_2 request,
                                     f_2 provider, String adUnitId,
                                     AdLoadCallback loadCallback) {
        // Runs before the flag test, which reads ht.ta through y_2.c().
        ht.a(context);
        // Both flags on: run the load on the background executor instead of the calling thread
        if ((Boolean) av.k.e() && (Boolean) y_2.c().a(ht.ta)) {
            vg0.b.execute(new AdLoadTask(context, request, provider, adUnitId, loadCallback));
        } else {
            new z90(context, request, provider == null ? null : provider.a(), adUnitId).b(loadCallback);
        }
    }

    public String getAdString() { return adSource.a(); }
}
