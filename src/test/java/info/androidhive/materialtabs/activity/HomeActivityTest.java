/*
 * Launches HomeActivity against a local quote server that each test starts itself, since the
 * Session rule here is given no key. It covers a successful start, which builds the three exchange
 * tabs, caches both product responses in preferences, stores bookmarks in the database and
 * dismisses its progress dialogs. It also covers refused requests, which toast "Null Response",
 * and the near-term icon, which alternates drawables until the activity is destroyed.
 */
package info.androidhive.materialtabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.marketview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.prefs.Prefs;
import app.storage.StockDbHelper;
import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.StringKeys;
import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public final Harness.Session session = new Harness.Session();

    @Test
    public void launchFetchesCachesBookmarksAndBuildsTabs() throws Exception {
        Harness.start(QuoteServer.KEY);
        HomeActivity activity = Harness.launch(HomeActivity.class);
        SlidingTabLayout tabs = activity.findViewById(R.id.tabs);
        // Tabs are built only after the asynchronous fetch returns, so the count is polled rather
        // than read once.
        Harness.waitFor(() -> tabs.getTabCount() == 3);

        assertEquals("MCX", tabs.getTabAt(0).getText());
        assertEquals("NCDEX", tabs.getTabAt(1).getText());
        assertEquals("OTHERS", tabs.getTabAt(2).getText());
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount());

        Prefs.PrefsEditor prefs = Prefs.open(activity);
        assertEquals(3, prefs.getObject(StringKeys.getHomeKey(), ProductResponse.class).getData().size());
        assertEquals(2, prefs.getObject(StringKeys.getNcdexKey(), ProductResponse.class).getData().size());

        StockDbHelper db = new StockDbHelper(activity);
        // Bookmarks are split into two MCX, two NCDEX and one non-commodity INTL, and every MCX
        // one is stored with status true.
        assertEquals(2, db.getBookmarksByExchange("MCX").size());
        assertEquals(2, db.getBookmarksByExchange("NCDEX").size());
        assertEquals(1, db.getNonCommodityBookmarks("INTL").size());
        for (Products bookmark : db.getBookmarksByExchange("MCX")) {
            assertEquals(true, bookmark.isStatus());
        }
        // Any progress dialog shown during loading must be dismissed once the data is in.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                assertFalse(dialog.isShowing());
            }
        }
    }

    @Test
    public void refusedKeyToastsNullResponseAndBuildsNoTabs() throws Exception {
        // With a key the server refuses, the app shows the toast and builds neither tabs nor a
        // pager adapter.
        Harness.start("another-key");
        HomeActivity activity = Harness.launch(HomeActivity.class);
        Harness.waitFor(() -> "Null Response".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(0, ((SlidingTabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertNull(((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void refusedNcdexRequestToastsNullResponse() throws Exception {
        // Here the canned answers are passed in directly: a home list holding only GOLD, a null,
        // an empty array and a version record, and the test expects the same toast.
        Harness.start(QuoteServer.KEY, Harness.list(Harness.GOLD), null, "[]", "{\"version\":\"1.0\",\"url\":\"https://example.org/store\"}");
        Harness.launch(HomeActivity.class);
        Harness.waitFor(() -> "Null Response".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nearTermIconBlinksUntilTheScreenIsDestroyed() throws Exception {
        HomeActivity activity = Harness.launchHome(Harness.start(QuoteServer.KEY), 0);
        ImageView icon = activity.findViewById(R.id.near_term);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The icon is sampled after two seconds, and half a second later its drawable must differ,
        // so the icon switches within that half second.
        looper.idleFor(Duration.ofSeconds(2));
        Drawable shown = icon.getDrawable();
        looper.idleFor(Duration.ofMillis(500));
        assertNotSame(shown, icon.getDrawable());

        // Once the activity is destroyed, two more seconds pass with the drawable unchanged, so
        // blinking stops with the activity.
        Harness.controller(activity).pause().stop().destroy();
        shown = icon.getDrawable();
        looper.idleFor(Duration.ofSeconds(2));
        assertSame(shown, icon.getDrawable());
    }
}
