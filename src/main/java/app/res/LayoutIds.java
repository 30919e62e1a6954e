/*
 * Holds layout resource ids as static ints, not constants. ConsentFragment hands consentLayout to
 * its Fragment constructor, so this value decides which layout the dialog inflates.
 */
package app.res;

public abstract class LayoutIds {
    public static int activityMain = 2131492892;
    public static int fileRow = 2131492893;
    public static int consentLayout = 2131492913;
    public static int fragmentEqualizer = 2131492914;
    public static int equalizerContent = 2131492915;
    public static int purchaseFragment = 2131492916;
    public static int fragmentSettings = 2131492917;
    public static int triggerSettingsFragment = 2131492918;
    public static int triggerSettingsContent = 2131492919;
    public static int layoutJ = 2131492920;
}
