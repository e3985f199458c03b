/*
 * Feeds NCDEX tick messages straight into MarketPresenter.handleResponse, over a cache holding
 * SOYBEAN without its BUY field and CHANA, then reads the presenter's static products list. It
 * checks that a record with no cached match is skipped, and that a non-array or unparseable
 * message changes nothing and delivers nothing. It also checks that a missing stored price or a
 * range-valued DPR doesn't stop later fields from being written.
 */
package app.market.presenter;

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
public class MarketPresenterTest {

    @Test
    public void unmatchedRecordsAreSkippedBadMessagesDroppedAndOddValuesStopNoField() {
        Activity activity = Harness.withCache(StringKeys.getNcdexKey(),
                Harness.SOYBEAN.replace("\"BUY\":\"4712\",", ""), Harness.CHANA);
        List<List<Products>> delivered = new ArrayList<>();
        MarketPresenter presenter = new MarketPresenter(new ProductsCallback() {
            @Override
            public void onProductsLoaded(List<Products> products) {
                delivered.add(products);
            }

            @Override
            public void showDetail(int position) {
            }
        }, activity);

        presenter.handleResponse("[{\"Symbol\":\"JEERA\",\"Ser/Exp\":\"20JAN2027\",\"LTP\":\"1\"},"
                + "{\"Symbol\":\"CHANA\",\"Ser/Exp\":\"20FEB2027\",\"LTP\":\"5800\"}]");
        // Only CHANA matched: SOYBEAN keeps its cached value and has no color code, and the one
        // message produces one delivery holding both products.
        assertEquals("4712", MarketPresenter.products.get(0).getLastTrade());
        assertNull(MarketPresenter.products.get(0).getLastTradeColorCode());
        assertEquals("5800", MarketPresenter.products.get(1).getLastTrade());
        assertEquals("0", MarketPresenter.products.get(1).getLastTradeColorCode());
        assertEquals(1, delivered.size());
        assertEquals(2, delivered.get(0).size());

        // A bare object rather than an array is dropped, just like the plain text after it.
        presenter.handleResponse("{\"Symbol\":\"CHANA\",\"Ser/Exp\":\"20FEB2027\",\"LTP\":\"1\"}");
        presenter.handleResponse("not json");
        assertEquals(1, delivered.size());
        assertEquals("5800", MarketPresenter.products.get(1).getLastTrade());

        // SOYBEAN has no stored BUY yet, and a DPR is a range, not a number.
        presenter.handleResponse("[{\"Symbol\":\"SOYBEAN\",\"Ser/Exp\":\"20JAN2027\",\"BUY\":\"4710\",\"DPR\":\"4500-4900\",\"Vol\":\"12\"}]");
        Products soybean = MarketPresenter.products.get(0);
        // With no stored BUY, the new price is still written and code "2" is recorded, and DPR and
        // Vol after it are stored as given.
        assertEquals("4710", soybean.getBuyPrice());
        assertEquals("2", soybean.getBuyColorCode());
        assertEquals("4500-4900", soybean.getDpr());
        assertEquals("12", soybean.getVolume());
    }
}
