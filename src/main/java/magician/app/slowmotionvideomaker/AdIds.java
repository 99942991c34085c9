/*
 * Holds ad unit and placement identifiers as public static strings that other classes can read by
 * class name; none are final, so code can also reassign them.
 */
package magician.app.slowmotionvideomaker;

public class AdIds {

    public static String admobinterstitial = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";

    public static String fbinterstitial = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";

    public static String fb_banner = "YOUR_FB_BANNER_PLACEMENT_ID";

    public static String fb_native = "YOUR_FB_NATIVE_PLACEMENT_ID";
}
