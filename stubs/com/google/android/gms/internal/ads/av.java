package com.google.android.gms.internal.ads;

/**
 * Stand-in for one of the ad SDK's runtime flags, which is not served here: off unless a test
 * turns it on. k is the flag that allows background loading.
 */
public final class av {
    public static final av k = new av();
    public boolean on;

    public Boolean e() {
        return on;
    }
}
