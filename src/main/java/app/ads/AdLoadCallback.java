package app.ads;

/**
 * Callback of an ad load: the loader calls exactly one of the two methods.
 */
public abstract class AdLoadCallback {
    /**
     * A failure carries its message; onAdLoaded is then not called.
     */
    public abstract void onAdFailedToLoad(String message);

    public abstract void onAdLoaded(AdLoader adLoader);
}
