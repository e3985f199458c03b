/*
 * Walks through the edit screen opened from HomeActivity's toolbar on the MCX tab: the list of
 * that tab's products, its search, its Clear action, and ticking a product's status. The status is
 * stored per symbol and expiry through StockDbHelper and decides whether HomeActivity's MCX list
 * shows the product once it resumes. The Session rule starts the default data before the test, so
 * only GOLD and SILVER appear on this screen.
 */
package info.androidhive.materialtabs.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.quotes.feed.McxFragment;
import app.storage.StockDbHelper;
import info.androidhive.materialtabs.activity.HomeActivity;
import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Rule
    public final Harness.Session session = new Harness.Session(QuoteServer.KEY);

    @Test
    public void searchClearAndUntickLeaveTheProductOutOfItsTab() {
        HomeActivity home = Harness.launchHome(session.server, 0);
        Harness.click(HomeActivity.toolbar, "Edit");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        // The screen extra carries the tab index, 0 for the MCX tab launched here.
        assertEquals(0, intent.getIntExtra("screen", -1));
        // HomeActivity is paused while the edit screen runs and resumed after it, the order
        // Android would use; the later checks expect its MCX list to reflect the change once
        // resumed.
        Harness.controller(home).pause();

        EditActivity edit = Harness.launch(EditActivity.class, intent);
        RecyclerView rows = edit.findViewById(R.id.main_recycler_view);
        // Rows are filled asynchronously, so the looper is run until both are there.
        Harness.waitFor(() -> rows.getChildCount() == 2);
        assertEquals("MCX", Harness.text(Harness.row(rows, "GOLD"), R.id.exchange));
        assertEquals("05AUG2026", Harness.text(Harness.row(rows, "GOLD"), R.id.date));
        assertTrue(((CheckBox) Harness.row(rows, "GOLD").findViewById(R.id.status)).isChecked());

        EditText search = edit.findViewById(R.id.etsearch);
        // Search ignores case and looks across fields: "gOl" matches GOLD's symbol, "05sep"
        // SILVER's expiry 05SEP2026, and "mcx" the exchange of both rows.
        search.setText("gOl");
        Harness.waitFor(() -> rows.getChildCount() == 1);
        assertNotNull(Harness.row(rows, "GOLD"));
        search.setText("05sep");
        Harness.waitFor(() -> Harness.row(rows, "SILVER") != null && rows.getChildCount() == 1);
        search.setText("mcx");
        Harness.waitFor(() -> rows.getChildCount() == 2);
        search.setText("nothing");
        Harness.waitFor(() -> rows.getChildCount() == 0);
        Harness.click(edit.getWindow().getDecorView(), "Clear");
        assertEquals("", search.getText().toString());
        Harness.waitFor(() -> rows.getChildCount() == 2);

        // Unticking GOLD stores a false bookmark for GOLD with expiry 05AUG2026, read back through
        // a separate StockDbHelper on the same context.
        Harness.row(rows, "GOLD").findViewById(R.id.status).performClick();
        StockDbHelper db = new StockDbHelper(edit);
        assertFalse(db.getBookmarkStatus("GOLD", "05AUG2026"));
        edit.finish();

        Harness.controller(home).resume();
        Harness.waitFor(() -> {
            RecyclerView list = Harness.list(home, McxFragment.class);
            return Harness.row(list, "SILVER") != null && Harness.row(list, "GOLD") == null;
        });

        Harness.controller(home).pause();
        // A second edit screen from the same intent must show GOLD unticked, so the status comes
        // from storage; ticking it restores the bookmark and GOLD returns to the home list.
        EditActivity again = Harness.launch(EditActivity.class, intent);
        RecyclerView rowsAgain = again.findViewById(R.id.main_recycler_view);
        Harness.waitFor(() -> rowsAgain.getChildCount() == 2);
        CheckBox gold = Harness.row(rowsAgain, "GOLD").findViewById(R.id.status);
        assertFalse(gold.isChecked());
        gold.performClick();
        assertTrue(db.getBookmarkStatus("GOLD", "05AUG2026"));
        Harness.controller(home).resume();
        Harness.waitFor(() -> Harness.row(Harness.list(home, McxFragment.class), "GOLD") != null);
    }
}
