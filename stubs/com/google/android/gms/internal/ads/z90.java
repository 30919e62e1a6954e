package com.google.android.gms.internal.ads;

import android.content.Context;

import a2.b_2;
import app.ads.AdLoader;
import i2.j3_2;

/**
 * Stand-in for the ad SDK's loader, which is not served here and reaches no ad server: it answers
 * with an ad whose query string names the format, the request's content and the ad unit id.
 */
public final class z90 {
    private final b_2 format;
    private final String request;
    private final String adUnitId;

    public z90(Context context, b_2 format, String request, String adUnitId) {
        this.format = format;
        this.request = request;
        this.adUnitId = adUnitId;
    }

    public void b(app.ads.AdLoadCallback callback) {
        if (format == null) {
            callback.onAdFailedToLoad("no ad format");
            return;
        }
        callback.onAdLoaded(new AdLoader(new j3_2("format=" + format + "&request=" + request + "&adUnitId=" + adUnitId)));
    }
}
