/*
 * Wraps one ad load as a Runnable for an executor. The constructor stores the five load arguments,
 * and run() repeats the z90 construction and b(loadCallback) call that AdLoader makes inline.
 */
package app.ads;

import a2.f_2;

import android.content.Context;

import com.google.android.gms.internal.ads.z90;

import app.ads.AdLoadCallback;

public final class AdLoadTask implements Runnable {
    public final Context context;
    public final a2.b_2 request;
    public final f_2 provider;
    public final String adUnitId;
    public final AdLoadCallback loadCallback;

    public AdLoadTask(Context context, a2.b_2 request, f_2 provider, String adUnitId, AdLoadCallback loadCallback) {
        this.context = context;
        this.request = request;
        this.provider = provider;
        this.adUnitId = adUnitId;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        // A null provider is passed on as null instead of calling a() on it.
        new z90(context, request, provider == null ? null : provider.a(), adUnitId).b(loadCallback);
    }
}
