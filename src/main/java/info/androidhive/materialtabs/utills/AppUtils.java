package info.androidhive.materialtabs.utills;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.List;

/**
 * The key sent to the server, the one progress dialog the screens share, and a background check.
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
