/*
 * Drives the MCX tab end to end through the quote server: recieveStock ticks must update the GOLD
 * row and, once it is tapped, its detail dialog. It checks the row's high label format, the green
 * and red flash backgrounds, and the color code stored in QuoteUpdater's static list. It also
 * checks that the toolbar is hidden while the dialog is open and restored on close, and that a tap
 * during a pending layout opens nothing.
 */
package app.quotes.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import info.androidhive.materialtabs.activity.HomeActivity;
import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class McxTabTest {

    @Rule
    public final Harness.Session session = new Harness.Session(QuoteServer.KEY);

    @Test
    public void ticksUpdateAndFlashRowsAndTheDetailDialog() {
        HomeActivity activity = Harness.launchHome(session.server, 0);
        RecyclerView list = Harness.list(activity, McxFragment.class);
        assertNotNull(Harness.row(list, "GOLD"));
        assertNotNull(Harness.row(list, "SILVER"));
        assertNull(Harness.row(list, "BRENT"));
        // The bound high value is prefixed with "H: ".
        assertEquals("H: 100.0", Harness.text(Harness.row(list, "GOLD"), R.id.high));

        // Going from the cached 100.0 to 101.5 is a rise, so the row flashes green_back and the
        // stored code becomes "2".
        session.server.feed("recieveStock [{\"Symbol\":\"GOLD\",\"Ser/Exp\":\"05AUG2026\",\"LTP\":\"101.5\",\"BUY\":\"101.4\",\"SELL\":\"101.6\"}]");
        Harness.waitFor(() -> "101.5".equals(Harness.text(Harness.row(list, "GOLD"), R.id.currentvalue)));
        View gold = Harness.row(list, "GOLD");
        assertEquals("101.4", Harness.text(gold, R.id.buy));
        assertEquals(R.drawable.green_back,
                shadowOf(gold.findViewById(R.id.currentvalue).getBackground()).getCreatedFromResId());
        // findIndex looks a product up by symbol and expiry together.
        assertEquals("2", QuoteUpdater.products.get(QuoteUpdater.findIndex("GOLD", "05AUG2026")).getLastTradeColorCode());

        gold.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("GOLD", Harness.text(dialog.getWindow().getDecorView(), R.id.scriptname));
        assertEquals("101.5", Harness.text(dialog.getWindow().getDecorView(), R.id.ltp));
        // The lower and upper limits, 90 and 110, come from the cached record, since the tick
        // carried neither.
        assertEquals("90", Harness.text(dialog.getWindow().getDecorView(), R.id.lc));
        assertEquals("110", Harness.text(dialog.getWindow().getDecorView(), R.id.uc));
        assertEquals(View.INVISIBLE, HomeActivity.toolbar.getVisibility());

        // Going from 101.5 down to 99.0 is a fall, so the open dialog's LTP flashes red_back.
        session.server.feed("recieveStock [{\"Symbol\":\"GOLD\",\"Ser/Exp\":\"05AUG2026\",\"LTP\":\"99.0\"}]");
        Harness.waitFor(() -> "99.0".equals(Harness.text(dialog.getWindow().getDecorView(), R.id.ltp)));
        assertEquals(R.drawable.red_back, shadowOf(
                dialog.findViewById(R.id.ltp).getBackground()).getCreatedFromResId());

        dialog.findViewById(R.id.btnclose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, HomeActivity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // A tap while the list waits for its next layout after a change finds no position and does nothing.
        list.getAdapter().notifyDataSetChanged();
        Harness.row(list, "GOLD").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
