package androidx.appcompat.app;

/**
 * Stand-in for an internal helper of the appcompat library, which is not served here; it takes
 * the builder's options and does nothing with them.
 */
public final class g0_2 {
    public static void a(Object options) {
    }
}
