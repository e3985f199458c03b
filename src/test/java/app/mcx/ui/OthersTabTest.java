/*
 * Checks the OTHERS tab, which is built from McxFragment but lists only non-MCX products. BRENT
 * alone appears, and a recieveStock tick updates its last trade with a green flash while its buy
 * views stay hidden.
 */
package app.mcx.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.androidhive.materialtabs.activity.HomeActivity;
import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class OthersTabTest {

    @Rule
    public final Harness.Session session = new Harness.Session(QuoteServer.KEY);

    @Test
    public void ticksUpdateTheNonMcxRows() {
        HomeActivity activity = Harness.launchHome(session.server, 2);
        RecyclerView list = Harness.list(activity, McxFragment.class);
        assertNotNull(Harness.row(list, "BRENT"));
        assertNull(Harness.row(list, "GOLD"));
        // One child means exactly one product row is bound, not merely that GOLD is absent.
        assertEquals(1, list.getChildCount());

        session.server.feed("recieveStock [{\"Symbol\":\"BRENT\",\"Ser/Exp\":\"29JAN2027\",\"LTP\":\"79.1\",\"BUY\":\"79.0\"}]");
        Harness.waitFor(() -> "79.1".equals(Harness.text(Harness.row(list, "BRENT"), R.id.currentvalue)));
        View brent = Harness.row(list, "BRENT");
        assertEquals(R.drawable.green_back,
                shadowOf(brent.findViewById(R.id.currentvalue).getBackground()).getCreatedFromResId());
        // Both the buy view and the view with id b stay GONE, even though the tick carried a BUY
        // value.
        assertEquals(View.GONE, brent.findViewById(R.id.buy).getVisibility());
        assertEquals(View.GONE, brent.findViewById(R.id.b).getVisibility());
    }
}
