package info.androidhive.materialtabs.utills;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.List;

/**
 * The key sent to the server, the one progress dialog the screens share, a background check and
 * the number a feed value compares as.
 */
public class AppUtils {

    public static final String apiKey = "marketview-app-key";

    private static ProgressDialog progress;

    public static void showProgress(Context context, String message) {
        dismissProgress();
        progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.show();
    }

    public static void dismissProgress() {
        try {
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // its window is already gone with its activity
        }
        progress = null;
    }

    /**
     * A value not yet stored (null) or not a single number, such as a DPR range "90-110", gives NaN,
     * which is neither above nor below another value, so the feed marks it unchanged and stores it.
     */
    public static double toNumber(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NullPointerException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }
}
