/*
 * Static fields shared by tracking and sharing: AdjustHelper writes the attribution results and
 * the referral text and link, and both share classes read them.
 */
package app.tracking.adjust;

public class AttributionState {
    /**
     * This is a boxed field that stays null, not false, until the attribution listener first sets
     * it.
     */
    public static Boolean attributionReceived;
    // "0" when organic, "1" when non-organic
    public static String attributionStatus = "0";
    public static String attributionJson = "";
    public static Boolean sdkReady;
    public static String referrerLink = "";
    public static String referrerText = "";
    /**
     * Package-private; initAdjust reads it when it builds the config.
     */
    static String environment = "production";
    public static String[] partnerParamKeys = new String[]{
            "5oyo2f",
            "evvci9"
    };
}
