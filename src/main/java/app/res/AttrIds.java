/*
 * Holds one theme attribute resource id as a reassignable static int.
 */
package app.res;

public abstract class AttrIds {
    public static int themeAttr = 2130772012;
}
