package com.google.android.gms.internal.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's flag set, which is not served here. ta is the flag that moves loads
 * onto the executor; a(Context) prepares the flags for a context and has nothing to prepare here.
 */
public final class ht {
    public static final av ta = new av();

    public static void a(Context context) {
    }
}
