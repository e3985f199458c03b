package info.androidhive.materialtabs.utills;

import android.app.Application;
import android.content.Context;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import app.storage.StockDbHelper;
import info.androidhive.materialtabs.notification.NotificationItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the application context for classes that have no other, the tab to open next, and saves
 * every received push notification.
 */
public class MyApplication extends Application {

    private static Context appContext;
    /**
     * The tab HomeActivity selects once its pager is built.
     */
    public static int counter = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                        String date = new SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.US).format(new Date());
                        new StockDbHelper(appContext).saveNotification(new NotificationItem(
                                notification.payload.title, notification.payload.body, date));
                    }
                })
                .init();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
