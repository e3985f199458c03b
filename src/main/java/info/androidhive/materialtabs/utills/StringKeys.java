package info.androidhive.materialtabs.utills;

/**
 * Preference keys: the cached home and NCDEX responses, the product whose detail is shown, and
 * the time the update prompt was last shown.
 */
public class StringKeys {

    public static String getHomeKey() {
        return "home";
    }

    public static String getNcdexKey() {
        return "ncdex";
    }

    public static String getDataKey() {
        return "data";
    }

    public static String getDisplayReviewTimeKey() {
        return "display_review_time";
    }
}
