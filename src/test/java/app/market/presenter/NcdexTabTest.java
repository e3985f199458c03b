/*
 * Drives the NCDEX tab end to end: a local quote server pushes recieveStockNCDEX messages, and the
 * test waits for the list rows and the open detail dialog to reflect them. It checks that only
 * NCDEX products are listed and that a price change flashes the row and dialog backgrounds. It
 * also checks that closing the dialog leaves the toolbar and list visible, and that a change value
 * is shown signed in brackets with a matching text color.
 */
package app.market.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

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
public class NcdexTabTest {

    @Rule
    public final Harness.Session session = new Harness.Session(QuoteServer.KEY);

    @Test
    public void ticksUpdateRowsAndTheDetailDialogShowsTheSameFields() {
        // Tab index 1 opens the NCDEX page, where GOLD, an MCX product, must not appear.
        HomeActivity activity = Harness.launchHome(session.server, 1);
        RecyclerView list = Harness.list(activity, MarketFragment.class);
        assertNotNull(Harness.row(list, "SOYBEAN"));
        assertNotNull(Harness.row(list, "CHANA"));
        assertNull(Harness.row(list, "GOLD"));
        assertEquals(activity.getColor(R.color.red), ((TextView) Harness.row(list, "SOYBEAN").findViewById(R.id.change)).getCurrentTextColor());

        // This tick carries no Change fields, so the dialog opened below still shows the cached
        // net and percent change, 1.5 and 0.60.
        session.server.feed("recieveStockNCDEX [{\"Symbol\":\"CHANA\",\"Ser/Exp\":\"20FEB2027\",\"LTP\":\"5900\",\"BUY\":\"5899\"}]");
        // Rows update asynchronously after the server pushes, so the check polls until the new
        // last trade is drawn.
        Harness.waitFor(() -> "5900".equals(Harness.text(Harness.row(list, "CHANA"), R.id.currentvalue)));
        View chana = Harness.row(list, "CHANA");
        assertEquals(R.drawable.green_back,
                shadowOf(chana.findViewById(R.id.currentvalue).getBackground()).getCreatedFromResId());

        chana.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View detail = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals("CHANA", Harness.text(detail, R.id.scriptname));
        assertEquals("1.5", Harness.text(detail, R.id.netChange));
        assertEquals("0.60", Harness.text(detail, R.id.change));
        assertEquals("90", Harness.text(detail, R.id.lc));

        // Ticks keep reaching the detail dialog while it is open: its LTP and its net and percent
        // change follow the new record.
        session.server.feed("recieveStockNCDEX [{\"Symbol\":\"CHANA\",\"Ser/Exp\":\"20FEB2027\",\"LTP\":\"5880\","
                + "\"Change\":\"-10\",\"% Change\":\"-0.17\"}]");
        Harness.waitFor(() -> "5880".equals(Harness.text(detail, R.id.ltp)));
        assertEquals("-10", Harness.text(detail, R.id.netChange));
        assertEquals("-0.17", Harness.text(detail, R.id.change));
        assertEquals(R.drawable.red_back, shadowOf(dialog.findViewById(R.id.ltp).getBackground()).getCreatedFromResId());

        dialog.findViewById(R.id.btnclose).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, HomeActivity.toolbar.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // A positive Change of 12 is drawn as "(+12)" in green, replacing the red color it had
        // from the cache.
        session.server.feed("recieveStockNCDEX [{\"Symbol\":\"SOYBEAN\",\"Ser/Exp\":\"20JAN2027\",\"Change\":\"12\",\"% Change\":\"0.2\"}]");
        Harness.waitFor(() -> "(+12)".equals(Harness.text(Harness.row(list, "SOYBEAN"), R.id.change)));
        assertEquals(activity.getColor(R.color.green), ((TextView) Harness.row(list, "SOYBEAN").findViewById(R.id.change)).getCurrentTextColor());

        // A tap while the list waits for its next layout after a change finds no position and does nothing.
        list.getAdapter().notifyDataSetChanged();
        Harness.row(list, "CHANA").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
