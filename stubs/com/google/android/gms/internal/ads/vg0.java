package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad SDK's background executor, which is not served here.
 */
public final class vg0 {
    public static final Executor b = Executors.newCachedThreadPool();
}
