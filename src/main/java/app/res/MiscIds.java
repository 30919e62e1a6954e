/*
 * Holds five resource ids as non-final static ints, so they can be reassigned at run time.
 */
package app.res;

public abstract class MiscIds {
    public static int miscIdFour = 2131034145;
    public static int purchaseBackground = 2131034176;
    public static int equalizerBackground = 2131034225;
    public static int triggerSettingsBackground = 2131034877;
    public static int miscIdFive = 2131034894;
}
