/*
 * Unit tests for ProductPriceUpdater.handleResponse over a cached home response, reading back its
 * static products list. They show that MCX ticks leave their products untouched, that deliveries
 * carry only the non-MCX products, and that records for symbols not in the cache are ignored. They
 * also show that a missing stored price or a range-valued DPR doesn't stop the remaining fields.
 */
package app.mcx.ui;

import static org.junit.Assert.assertEquals;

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
public class ProductPriceUpdaterTest {

    @Test
    public void mcxTicksAreIgnoredAndOnlyOtherProductsDelivered() {
        Activity activity = Harness.withCache(StringKeys.getHomeKey(), Harness.GOLD, Harness.BRENT);
        List<List<Products>> delivered = new ArrayList<>();
        ProductPriceUpdater updater = new ProductPriceUpdater(delivered::add, activity);

        updater.handleResponse("[{\"Symbol\":\"GOLD\",\"Ser/Exp\":\"05AUG2026\",\"LTP\":\"1.0\"}]");
        // GOLD keeps its cached 100.0 through the tick, and the single delivery still fires but
        // holds only BRENT.
        assertEquals("100.0", ProductPriceUpdater.products.get(0).getLastTrade());
        assertEquals(1, delivered.size());
        assertEquals(1, delivered.get(0).size());
        assertEquals("BRENT", delivered.get(0).get(0).getSymbol());
    }

    @Test
    public void tickForUnlistedSymbolChangesNoProduct() {
        Activity activity = Harness.withCache(StringKeys.getHomeKey(), Harness.BRENT, Harness.GOLD);
        List<List<Products>> delivered = new ArrayList<>();
        ProductPriceUpdater updater = new ProductPriceUpdater(delivered::add, activity);

        // Neither record has a Ser/Exp, yet BRENT still updates; WHEAT has no cached product and
        // changes nothing.
        updater.handleResponse("[{\"Symbol\":\"BRENT\",\"LTP\":\"79.0\"},{\"Symbol\":\"WHEAT\",\"LTP\":\"77.1\"}]");
        assertEquals("79.0", ProductPriceUpdater.products.get(0).getLastTrade());
        assertEquals("1", ProductPriceUpdater.products.get(0).getLastTradeColorCode());
        assertEquals("100.0", ProductPriceUpdater.products.get(1).getLastTrade());
        // This one two-record message gives two deliveries, unlike the one-record message in the
        // first test, which delivered once.
        assertEquals(2, delivered.size());
    }

    @Test
    public void missingStoredPriceAndRangeStopNoField() {
        Activity activity = Harness.withCache(StringKeys.getHomeKey(), Harness.BRENT.replace("\"SELL\":\"78.5\",", ""));
        ProductPriceUpdater updater = new ProductPriceUpdater(products -> { }, activity);

        updater.handleResponse("[{\"Symbol\":\"BRENT\",\"SELL\":\"79.1\",\"DPR\":\"70-90\",\"Vol\":\"12\"}]");
        Products brent = ProductPriceUpdater.products.get(0);
        // With no stored SELL, the new value is written with code "2", and DPR and Vol after it
        // are stored as given.
        assertEquals("79.1", brent.getSellPrice());
        assertEquals("2", brent.getSellTradeColorCode());
        assertEquals("70-90", brent.getDpr());
        assertEquals("12", brent.getVolume());
    }
}
