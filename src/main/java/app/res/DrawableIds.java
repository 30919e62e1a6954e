/*
 * Holds drawable resource ids; ConsentFragment uses checkboxDrawable and imageDrawable.
 */
package app.res;

public abstract class DrawableIds {
    public static int checkboxDrawable = 2131165358;
    public static int backgroundDrawable = 2131165377;
    public static int imageDrawable = 2131165480;
}
