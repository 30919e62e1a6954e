package app.res;

/**
 * Layout resource ids; consentLayout is the layout ConsentFragment passes to its constructor, so
 * it must contain every view the fragment looks up.
 */
public abstract class LayoutIds {
    public static int layoutA = 2131492892;
    public static int layoutB = 2131492893;
    public static int consentLayout = 2131492913;
    public static int layoutD = 2131492914;
    public static int layoutE = 2131492915;
    public static int layoutF = 2131492916;
    public static int layoutG = 2131492917;
    public static int layoutH = 2131492918;
    public static int layoutI = 2131492919;
    public static int layoutJ = 2131492920;
}
