/*
 * Unit test for QuoteUpdater.handleResponse over a cache of GOLD, SILVER without its LTP, and
 * BRENT, read back through the static products list. It checks that an unknown symbol changes
 * nothing and that non-array and unparseable messages are dropped without a delivery. It also
 * checks that a missing stored LTP or a range-valued DPR doesn't stop the remaining fields.
 */
package app.quotes.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.StringKeys;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class QuoteUpdaterTest {

    @Test
    public void unknownSymbolChangesNothingBadMessagesAreDroppedAndOddValuesStopNoField() {
        Activity activity = Harness.withCache(StringKeys.getHomeKey(), Harness.GOLD,
                Harness.SILVER.replace("\"LTP\":\"200.0\",", ""), Harness.BRENT);
        List<List<Products>> delivered = new ArrayList<>();
        QuoteUpdater updater = new QuoteUpdater(new ProductsCallback() {
            @Override
            public void onProductsUpdated(List<Products> products) {
                delivered.add(products);
            }

            @Override
            public void showDetailDialog(int index) {
            }
        }, activity);

        updater.handleResponse("[{\"Symbol\":\"COPPER\",\"Ser/Exp\":\"05AUG2026\",\"LTP\":\"1.0\",\"BUY\":\"1.0\"}]");
        // findIndex gives -1 for a symbol and expiry with no cached product.
        assertEquals(-1, QuoteUpdater.findIndex("COPPER", "05AUG2026"));
        assertEquals("100.0", QuoteUpdater.products.get(0).getLastTrade());
        assertEquals("100.0", QuoteUpdater.products.get(0).getBuyPrice());
        assertNull(QuoteUpdater.products.get(0).getLastTradeColorCode());
        // The unmatched message still delivers once, with two of the three cached products.
        assertEquals(1, delivered.size());
        assertEquals(2, delivered.get(0).size());

        // A bare object rather than an array is dropped, like the plain text after it.
        updater.handleResponse("{\"Symbol\":\"GOLD\",\"Ser/Exp\":\"05AUG2026\",\"LTP\":\"1.0\"}");
        updater.handleResponse("not json");
        assertEquals(1, delivered.size());
        assertEquals("100.0", QuoteUpdater.products.get(0).getLastTrade());

        // SILVER has no stored LTP yet, and a DPR is a range, not a number.
        updater.handleResponse("[{\"Symbol\":\"SILVER\",\"Ser/Exp\":\"05SEP2026\",\"LTP\":\"201\",\"DPR\":\"180-220\",\"Vol\":\"12\"}]");
        Products silver = QuoteUpdater.products.get(1);
        // With no stored LTP, 201 is still written with code "2", and DPR and Vol after it land as
        // given.
        assertEquals("201", silver.getLastTrade());
        assertEquals("2", silver.getLastTradeColorCode());
        assertEquals("180-220", silver.getDpr());
        assertEquals("12", silver.getVolume());
    }
}
