package a2;

/**
 * Stand-in for the ad SDK's ad format, which is not served here.
 */
public enum b_2 { BANNER, INTERSTITIAL, REWARDED }
