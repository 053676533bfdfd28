/*
 * Holds three fixed integer resource identifiers, named for large, medium and small icons.
 */
package app.resources;

public final class DrawableIds {
   public static final int iconLargeRes = 2131165278;
   public static final int iconMediumRes = 2131165277;
   public static final int iconSmallRes = 2131165276;
}
