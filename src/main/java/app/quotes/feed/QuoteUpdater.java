/*
 * Keeps one in-memory list of quoted products up to date from a live feed and passes the
 * bookmarked MCX entries to a callback. The constructor loads the saved list from preferences,
 * start opens a socket feed and stop disconnects it. handleResponse parses each JSON text as an
 * array, and applyUpdates finds each element's product through findIndex by symbol and Ser/Exp,
 * copies the fields that are present and sets direction codes. deliverMcxProducts then filters by
 * exchange and bookmark status and calls the listener. The list is static, so every instance and
 * the static findIndex share it, and each construction replaces it.
 */
package app.quotes.feed;

import android.app.Activity;
import android.util.Log;

import app.feed.socket.McxSocket;
import app.prefs.Prefs;
import app.storage.StockDbHelper;
import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.StringKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances own the socket, the callback and the bookmark lookup, but all of them read and write
 * the one static product list.
 */
public class QuoteUpdater {

    /**
     * Replaced wholesale by each constructor and edited in place by applyUpdates. Positions from
     * findIndex are only valid against the list that was current when they were computed.
     */
    public static List<Products> products = new ArrayList<Products>();

    /**
     * Null until start() runs; stop() checks for that.
     */
    private McxSocket feed;

    private Activity activity;
    /**
     * Called only from deliverMcxProducts, once per applyUpdates pass.
     */
    private ProductsCallback listener;
    /**
     * Answers, per symbol and Ser/Exp pair, whether an item is bookmarked; deliverMcxProducts uses
     * it to filter.
     */
    private StockDbHelper checker;

    public QuoteUpdater(ProductsCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        // Assigns the static field, so building a second updater swaps the list under any earlier
        // instance too.
        products = Prefs
                .open(activity)
                .getObject(StringKeys.getHomeKey(), ProductResponse.class)
                .getData();
        // Built from the same activity the preferences were read from.
        checker = new StockDbHelper(activity);
    }


    /**
     * Returns the list position of the item whose symbol and Ser/Exp match, or -1 when none matches
     * or the scan hits a null.
     */
    public static int findIndex(String symbol,String ser){
        // Stays -1 when no item matches or when the list is empty.
        int index=-1;
        try{
            // Counts every item, including those skipped for a null symbol, so the value always
            // equals the item's position in the list.
            int counter=0;
            for (Products item : products) {
                if(item.getSymbol()!=null) {
                    // Only the stored symbol is trimmed, not the argument: a stored " GOLD"
                    // becomes "GOLD" and matches an argument "GOLD", but an argument "GOLD "
                    // matches nothing.
                    String tSymbol = item.getSymbol().trim();
                    String tSer = item.getSerExp();
                    if (tSymbol.equals(symbol) && tSer.equals(ser)) {
                        // There is no break, so the last match wins: with matching items at
                        // positions 3 and 7 the result is 7.
                        index = counter;
                    }
                }
                counter++;
            }
        } catch (NullPointerException e){
            e.printStackTrace();
            // The reset also throws away a match found before the null, so one item with a null
            // Ser/Exp makes every lookup fail whenever the scan reaches it.
            index = -1;
        }
        return index;
    }

    public void start() {
        // Each call builds a fresh socket and drops the reference to any earlier one, so stop()
        // only reaches the most recent.
        feed = new McxSocket(this);
        // Subscribing only happens after the socket exists and has this updater as its owner.
        feed.subscribe();
    }

    public void stop() {
        // Before start() the feed is null, so this does nothing.
        if (feed != null) {
            // The field is kept after disconnecting, so a second stop() calls disconnect again on
            // the same socket.
            feed.disconnect();
        }
    }

    void deliverMcxProducts(List<Products> products) {
        // A new list on each call, holding the same Products objects as the shared list. Later
        // passes of applyUpdates change objects the listener has already received.
        List<Products> mstProducts = new ArrayList<>();
        for (Products item : products) {
            // The string test runs first, so the bookmark store is queried only for MCX items. The
            // match is case-sensitive, so "mcx" is left out.
            if (item.getExchange().equals("MCX") && checker.getBookmarkStatus(item.getSymbol(),item.getSerExp())) {
                mstProducts.add(item);
            }
        }
        // Runs even when nothing qualifies, so the listener can receive an empty list.
        listener.onProductsUpdated(mstProducts);
    }

    public void applyUpdates(JSONArray array){
        for (int i = 0; i < array.length(); i++) {
            // The try wraps one array element. A missing key stops the rest of that element's
            // fields, but fields already set above it keep their new values, and the loop moves on
            // to the next element. A value that is no number only compares as unchanged.
            try {
                // An element that is not a JSON object throws JSONException here. That element is
                // skipped and the loop goes on.
                JSONObject jo_inside = array.getJSONObject(i);

                // Every products.get(findIndex(...)) below rescans the whole list, and each one
                // repeats the same lookup. When there is no match, findIndex gives -1 and get(-1)
                // throws IndexOutOfBoundsException, so the element changes nothing. Items on other
                // exchanges are matched but left untouched.
                if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getExchange().equals("MCX")) {
                    // Each key below follows one pattern: compare the stored value with the
                    // incoming one, store a code, then store the new value. "0" means the stored
                    // value was larger, "1" smaller and "2" equal.
                    if(jo_inside.has("LTP")) {
                        // A product with no last trade yet starts with the equal code. The
                        // comparison just below may still replace it.
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getLastTrade()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setLastTradeColorCode("2");
                        }
                        // Example: stored "100.5" and incoming "101" give 100.5 < 101, so the
                        // else-if branch sets "1". Stored "101" and incoming "100.5" give "0".
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getLastTrade())>AppUtils.toNumber(jo_inside.getString("LTP"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setLastTradeColorCode("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getLastTrade())<AppUtils.toNumber(jo_inside.getString("LTP"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setLastTradeColorCode("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setLastTradeColorCode("2");
                        }
                        // The new price is written only after the comparison, because the
                        // comparison has to read the old price. Swapping the order would always
                        // give "2".
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setLastTrade(jo_inside.getString("LTP"));
                    }
                    // Unlike the LTP block, the preset here tests the buy colour code itself, not
                    // the stored buy price. So it fires only while no buy code has been set.
                    if(jo_inside.has("BUY")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getBuyColorCode()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setBuyColorCode("2");
                        }
                        // Same rule as LTP: stored buy "50" and incoming "49" give "0".
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getBuyPrice())>AppUtils.toNumber(jo_inside.getString("BUY"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setBuyColorCode("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getBuyPrice())<AppUtils.toNumber(jo_inside.getString("BUY"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setBuyColorCode("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setBuyColorCode("2");
                        }
                        // Overwrites the buy price with the feed string exactly as received.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setBuyPrice(jo_inside.getString("BUY"));
                    }
                    // The preset again tests the colour code rather than the stored sell price.
                    if(jo_inside.has("SELL")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getSellTradeColorCode()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setSellTradeColorCode("2");
                        }
                        // Stored sell "75" and incoming "75" compare equal and fall through to
                        // "2".
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getSellPrice())>AppUtils.toNumber(jo_inside.getString("SELL"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setSellTradeColorCode("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getSellPrice())<AppUtils.toNumber(jo_inside.getString("SELL"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setSellTradeColorCode("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setSellTradeColorCode("2");
                        }
                        // From here on, the stored sell price is the raw feed string.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setSellPrice(jo_inside.getString("SELL"));
                    }
                    // The plain "Change" key is stored through setNetChanges, not through
                    // setChange.
                    if(jo_inside.has("Change")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getNetChanges()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setNetChanges("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getNetChanges())>AppUtils.toNumber(jo_inside.getString("Change"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setNetChanges("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getNetChanges())<AppUtils.toNumber(jo_inside.getString("Change"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setNetChanges("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setNetChanges("2");
                        }
                        // After this line the net change field holds the incoming string as given.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setNetChanges(jo_inside.getString("Change"));
                    }
                    // Keys are matched exactly and in this fixed order, whatever their order in
                    // the JSON element.
                    if(jo_inside.has("High")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getHigh()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setHigh("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getHigh())>AppUtils.toNumber(jo_inside.getString("High"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setHigh("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getHigh())<AppUtils.toNumber(jo_inside.getString("High"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setHigh("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setHigh("2");
                        }
                        // Stores the feed's high as received.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setHigh(jo_inside.getString("High"));
                    }
                    if(jo_inside.has("Low")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getLow()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setLow("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getLow())>AppUtils.toNumber(jo_inside.getString("Low"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setLow("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getLow())<AppUtils.toNumber(jo_inside.getString("Low"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setLow("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setLow("2");
                        }
                        // Stores the feed's low as received.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setLow(jo_inside.getString("Low"));
                    }
                    if(jo_inside.has("Open")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getOpen()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setOpen("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getOpen())>AppUtils.toNumber(jo_inside.getString("Open"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setOpen("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getOpen())<AppUtils.toNumber(jo_inside.getString("Open"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setOpen("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setOpen("2");
                        }
                        // Stores the feed's open as received.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setOpen(jo_inside.getString("Open"));
                    }
                    if(jo_inside.has("Close")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getClose()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setClose("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getClose())>AppUtils.toNumber(jo_inside.getString("Close"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setClose("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getClose())<AppUtils.toNumber(jo_inside.getString("Close"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setClose("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setClose("2");
                        }
                        // Stores the feed's close as received.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setClose(jo_inside.getString("Close"));
                    }
                    // The key includes the percent sign and the space. It maps to setChange, a
                    // different field from the "Change" key above.
                    if(jo_inside.has("% Change")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getChange()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setChange("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getChange())>AppUtils.toNumber(jo_inside.getString("% Change"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setChange("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getChange())<AppUtils.toNumber(jo_inside.getString("% Change"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setChange("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setChange("2");
                        }
                        // The percentage string is stored without any parsing.
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setChange(jo_inside.getString("% Change"));
                    }
                    // TBQ is stored through the total-buy accessors and TSQ just below through the
                    // total-sell ones. Both are quantities compared numerically, the same way as
                    // prices.
                    if(jo_inside.has("TBQ")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getTotalBuy()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setTotalBuy("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getTotalBuy())>AppUtils.toNumber(jo_inside.getString("TBQ"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setTotalBuy("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getTotalBuy())<AppUtils.toNumber(jo_inside.getString("TBQ"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setTotalBuy("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setTotalBuy("2");
                        }
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setTotalBuy(jo_inside.getString("TBQ"));
                    }
                    if(jo_inside.has("TSQ")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getTotalSell()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setTotalSell("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getTotalSell())>AppUtils.toNumber(jo_inside.getString("TSQ"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setTotalSell("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getTotalSell())<AppUtils.toNumber(jo_inside.getString("TSQ"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setTotalSell("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setTotalSell("2");
                        }
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setTotalSell(jo_inside.getString("TSQ"));
                    }
                    // OI is stored through the open-interest accessors.
                    if(jo_inside.has("OI")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getOpenInterest()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setOpenInterest("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getOpenInterest())>AppUtils.toNumber(jo_inside.getString("OI"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setOpenInterest("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getOpenInterest())<AppUtils.toNumber(jo_inside.getString("OI"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setOpenInterest("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setOpenInterest("2");
                        }
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setOpenInterest(jo_inside.getString("OI"));
                    }
                    // DPR is kept as a single string; nothing here splits or parses it beyond the
                    // numeric comparison.
                    if(jo_inside.has("DPR")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getDpr()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setDpr("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getDpr())>AppUtils.toNumber(jo_inside.getString("DPR"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setDpr("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getDpr())<AppUtils.toNumber(jo_inside.getString("DPR"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setDpr("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setDpr("2");
                        }
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setDpr(jo_inside.getString("DPR"));
                    }
                    // Vol is stored through the volume accessors.
                    if(jo_inside.has("Vol")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getVolume()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setVolume("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getVolume())>AppUtils.toNumber(jo_inside.getString("Vol"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setVolume("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getVolume())<AppUtils.toNumber(jo_inside.getString("Vol"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setVolume("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setVolume("2");
                        }
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setVolume(jo_inside.getString("Vol"));
                    }
                    // ATP is stored through the avg accessors. It is the last key handled, so a
                    // missing Symbol is never the reason this block is skipped once earlier blocks
                    // have run.
                    if(jo_inside.has("ATP")) {
                        if(products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).getAvg()==null) {
                            products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setAvg("2");
                        }
                        if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getAvg())>AppUtils.toNumber(jo_inside.getString("ATP"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setAvg("0");
                        } else if (AppUtils.toNumber(products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).getAvg())<AppUtils.toNumber(jo_inside.getString("ATP"))) {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setAvg("1");
                        } else {
                            products.get(findIndex(jo_inside.getString("Symbol"), jo_inside.getString("Ser/Exp"))).setAvg("2");
                        }
                        products.get(findIndex(jo_inside.getString("Symbol"),jo_inside.getString("Ser/Exp"))).setAvg(jo_inside.getString("ATP"));
                    }

                }
            } catch (JSONException e) {
                // Reached when the element is not an object, or when Symbol or Ser/Exp is missing
                // or not readable as a string.
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                // Reached when findIndex returned -1 for this element's symbol and Ser/Exp, so the
                // feed quoted a product the saved list does not hold.
                e.printStackTrace();
            }
        }
        // Delivers the whole shared list once per batch, not once per element. It runs even if
        // every element failed, so the listener always gets the current state.
        deliverMcxProducts(products);
    }

    public void handleResponse(String response){
        // Logs the whole raw payload at info level on every message.
        Log.i("Response",": "+response);
        try {
            // The payload must be a JSON array; a single object or other text fails to parse here.
            applyUpdates(new JSONArray(response));
        } catch (JSONException e) {
            // On a parse failure no product changes and the listener is not called for this
            // payload.
            e.printStackTrace();
        }
    }
}
