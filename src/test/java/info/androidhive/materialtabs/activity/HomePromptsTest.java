/*
 * Checks HomeActivity's prompts against a local QuoteServer started through Harness: the share
 * action's send intent, the rating dialog gated by the launch count kept in the "rating"
 * preferences, the update dialog driven by the server's version answer, and the interstitial shown
 * on changing tabs. Each test starts its own server before launching, and the Session rule closes
 * the launched activities and stops those servers after the test. Dialogs are looked up among
 * those Robolectric recorded as shown.
 */
package info.androidhive.materialtabs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.marketview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class HomePromptsTest {

    @Rule
    public final Harness.Session session = new Harness.Session();

    /**
     * Returns the last recorded dialog of the type that is still showing and, when withView is not
     * 0, holds a view with that id; later matches overwrite earlier ones, and null means none
     * matched. Passing 0 accepts any dialog of the type, as the update checks do for AlertDialog.
     */
    private static <T extends Dialog> T shown(Class<T> type, int withView) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing() && (withView == 0 || dialog.findViewById(withView) != null)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    /**
     * Stores the count with commit, which writes synchronously, so the value is in place when
     * HomeActivity reads it on launch; for example 5 stands for five earlier launches, making this
     * the sixth.
     */
    private static HomeActivity launchAfter(int launches) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rating", Context.MODE_PRIVATE)
                .edit().putInt("count", launches).commit();
        return Harness.launch(HomeActivity.class);
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        Harness.start(QuoteServer.KEY);
        HomeActivity home = Harness.launch(HomeActivity.class);
        // Harness.click searches the toolbar's views for one whose text equals "Share" and fails
        // if none does.
        Harness.click(HomeActivity.toolbar, "Share");
        Intent sent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.marketview"));
    }

    @Test
    public void ratingShowsFromTheSixthLaunchUntilAnswered() throws Exception {
        Harness.start(QuoteServer.KEY);
        // With four earlier launches the rating dialog, recognised by holding a view with id yes,
        // must not show yet.
        launchAfter(4);
        assertNull(shown(Dialog.class, R.id.yes));

        launchAfter(5);
        Dialog rating = shown(Dialog.class, R.id.yes);
        // Answering no closes the dialog, and a later launch with count 6 must not bring it back.
        rating.findViewById(R.id.no).performClick();
        assertTrue(!rating.isShowing());
        launchAfter(6);
        assertNull(shown(Dialog.class, R.id.yes));

        // Resetting "shown" to false is what lets the dialog appear again at count 9 below, where
        // answering yes opens the market page and the following launch shows nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("rating", Context.MODE_PRIVATE)
                .edit().putBoolean("shown", false).commit();
        HomeActivity home = launchAfter(9);
        shown(Dialog.class, R.id.yes).findViewById(R.id.yes).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.marketview", market.getDataString());
        launchAfter(10);
        assertNull(shown(Dialog.class, R.id.yes));
    }

    @Test
    public void updatePromptShowsOnceADayForAnotherVersion() throws Exception {
        // Version 2.0 differs from the default data's 1.0, so an update dialog is expected; the
        // URL the positive button opens comes from this answer.
        Harness.start(QuoteServer.KEY, Harness.list(Harness.GOLD), Harness.list(Harness.SOYBEAN), "[]",
                "{\"version\":\"2.0\",\"url\":\"https://example.org/store/marketview\"}");
        HomeActivity home = Harness.launch(HomeActivity.class);
        // The version answer arrives over the network, so the main looper is run until an
        // AlertDialog shows.
        Harness.waitFor(() -> shown(AlertDialog.class, 0) != null);
        AlertDialog update = shown(AlertDialog.class, 0);
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://example.org/store/marketview", store.getDataString());
        Harness.waitFor(() -> !update.isShowing());

        // A second launch in the same test, against the same server still answering 2.0, must show
        // no prompt.
        launchAndFindNoUpdatePrompt();
    }

    @Test
    public void noUpdatePromptForTheSameVersion() throws Exception {
        // The default data answers version 1.0.
        Harness.start(QuoteServer.KEY);
        launchAndFindNoUpdatePrompt();
    }

    /** Launches HomeActivity; once its data is in and the version answer has had time, no update prompt shows. */
    private static void launchAndFindNoUpdatePrompt() throws InterruptedException {
        HomeActivity home = Harness.launch(HomeActivity.class);
        // Three tabs mean the product data has arrived.
        Harness.waitFor(() -> ((SlidingTabLayout) home.findViewById(R.id.tabs)).getTabCount() == 3);
        // The real-time sleep gives the version request time to return, and waitFor with an
        // always-true condition then idles the main looper once so its posted reply runs before
        // the check.
        Thread.sleep(500);
        Harness.waitFor(() -> true);
        assertNull(shown(AlertDialog.class, 0));
    }

    @Test
    public void interstitialShowsOnMovingToTheNcdexTab() throws Exception {
        QuoteServer server = Harness.start(QuoteServer.KEY);
        // launchHome waits until the first tab's socket is connected, so the tab changes start
        // from a settled state.
        HomeActivity home = Harness.launchHome(server, 0);
        SlidingTabLayout tabs = home.findViewById(R.id.tabs);
        // The counter is read before the tab changes: moving to tab 2 must leave it unchanged,
        // moving to tab 1 must raise it by one.
        int shown = InterstitialAd.shown;
        tabs.getTabAt(2).select();
        assertEquals(shown, InterstitialAd.shown);
        tabs.getTabAt(1).select();
        assertEquals(shown + 1, InterstitialAd.shown);
    }
}
