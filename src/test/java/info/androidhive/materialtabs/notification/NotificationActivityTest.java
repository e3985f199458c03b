/*
 * Checks the notification list screen and how HomeActivity routes intents carrying a
 * "notification" extra. Notifications delivered through OneSignal before launch are listed newest
 * first and emptied by the clear view, which a fresh launch confirms. The screen extra picks the
 * target: in the cases tested, 2 and 3 select pager pages 1 and 2, 5 starts NewTermActivity, and 4
 * and 6 start NotificationActivity, both on a new intent to a running activity and at launch.
 */
package info.androidhive.materialtabs.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.marketview.R;
import com.onesignal.OneSignal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.androidhive.materialtabs.activity.HomeActivity;
import info.androidhive.materialtabs.newterm.NewTermActivity;
import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Rule
    public final Harness.Session session = new Harness.Session(QuoteServer.KEY);

    @Test
    public void deliveredNotificationsAreListedNewestFirstAndCleared() {
        OneSignal.deliver("Gold up", "GOLD crossed 62000");
        OneSignal.deliver("Crude down", "CRUDEOIL below 6400");
        HomeActivity home = Harness.launch(HomeActivity.class);
        // The Alerts toolbar action must start NotificationActivity, which is then launched with
        // that intent.
        Harness.click(HomeActivity.toolbar, "Alerts");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());

        NotificationActivity screen = Harness.launch(NotificationActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.notifications);
        Harness.waitFor(() -> list.getChildCount() == 2);
        // "Crude down" was delivered second and shows first; the date field is only checked to be
        // non-empty.
        assertEquals("Crude down", Harness.text(list.getChildAt(0), R.id.title));
        assertEquals("CRUDEOIL below 6400", Harness.text(list.getChildAt(0), R.id.description));
        assertEquals("Gold up", Harness.text(list.getChildAt(1), R.id.title));
        assertEquals(false, Harness.text(list.getChildAt(1), R.id.date).isEmpty());

        screen.findViewById(R.id.clear).performClick();
        Harness.waitFor(() -> list.getChildCount() == 0);
        // A new launch after clearing must find nothing; waitFor with a true condition idles the
        // main looper once so any posted load has run.
        RecyclerView again = Harness.launch(NotificationActivity.class).findViewById(R.id.notifications);
        Harness.waitFor(() -> true);
        assertEquals(0, again.getChildCount());
    }

    /**
     * Builds the extras HomeActivity reads on launch or on a new intent; the screen value chooses
     * what it opens.
     */
    private static Intent notification(int screen) {
        return new Intent().putExtra("notification", "yes").putExtra("screen", screen);
    }

    /**
     * Takes, and so removes, the next started activity recorded for home.
     */
    private static String started(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void notificationIntentsOpenTheirTabOrScreen() {
        HomeActivity home = Harness.launch(HomeActivity.class, notification(3));
        ViewPager pager = home.findViewById(R.id.viewpager);
        Harness.waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
        // Pausing, delivering the new intent and resuming follows the order Android uses for a
        // running activity; screen 2 moves the pager to page 1.
        Harness.controller(home).pause().newIntent(notification(2)).resume();
        Harness.waitFor(() -> pager.getCurrentItem() == 1);
        Harness.controller(home).pause().newIntent(notification(5)).resume();
        assertEquals(NewTermActivity.class.getName(), started(home));

        assertEquals(NewTermActivity.class.getName(), started(Harness.launch(HomeActivity.class, notification(5))));
        assertEquals(NotificationActivity.class.getName(), started(Harness.launch(HomeActivity.class, notification(4))));
        assertEquals(NotificationActivity.class.getName(), started(Harness.launch(HomeActivity.class, notification(6))));
    }
}
