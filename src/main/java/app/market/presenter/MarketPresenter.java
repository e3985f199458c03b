/*
 * Keeps an in-memory copy of the product list, applies streamed quote updates to it, and passes a
 * watchlist-filtered view to a callback. The constructor loads the saved list from preferences
 * into the static products field and opens the watchlist store. start opens an NcdexSocket bound
 * to this presenter. handleResponse parses raw message text into a JSON array for applyUpdates,
 * which finds each record's product by symbol and series/expiry, stores the new values with
 * up/down/unchanged codes, and then sends the whole list through deliverFiltered to the listener.
 * The product list is static, so all instances and every caller of indexOf share one list, and
 * constructing a presenter replaces it.
 */
package app.market.presenter;

import android.app.Activity;
import android.util.Log;

import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.StringKeys;

import app.feed.socket.NcdexSocket;
import app.prefs.Prefs;
import app.storage.StockDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates change the Products objects in place, so objects the listener already holds change along
 * with the shared list.
 */
public class MarketPresenter {

    /**
     * Receives every list built by deliverFiltered, including empty ones.
     */
    private ProductsCallback listener;
    private Activity activity;
    /**
     * Null until start runs, which is why stop checks it.
     */
    private NcdexSocket feed;
    /**
     * Bookmark store queried once per product on every delivery.
     */
    private StockDbHelper watchlist;
    /**
     * The indexes returned by indexOf and matchIndex are positions in this list, so replacing or
     * reordering it between a lookup and a get would reach a different product. The empty initial
     * list is replaced as soon as a presenter is constructed.
     */
    public static List<Products> products = new ArrayList<>();
    /**
     * Assigns the saved ProductResponse data to the static field, so any presenter created earlier
     * now reads this list too.
     */
    public MarketPresenter(ProductsCallback listener, Activity activity) {
        this.listener = listener; this.activity = activity;
        products = Prefs.open(activity).getObject(StringKeys.getNcdexKey(),ProductResponse.class).getData();
        watchlist = new StockDbHelper(activity);
    }

    // Index of the last matching product; 0 when nothing matches, -1 on a null entry.
    public static int indexOf(String contractName,String serExp) {
        // Stored symbols are trimmed but contractName is not, so "A " in the list matches "A",
        // while " A" passed in matches nothing. With entries A, B, A sharing a series, the result
        // for A is 2, the last match. "Not found" also returns 0, the same as a match at the first
        // position, which is why applyUpdates checks matchIndex before calling this.
        try {
            int found = 0;
            int idx = 0;
            for (Products p : products) {
                if (p.getSymbol() != null) {
                    String contract = p.getSymbol().trim();
                    String st = p.getSerExp();
                    // st.equals runs only after the symbol matches; a null series on that entry,
                    // or a null entry anywhere in the list, throws NullPointerException, which the
                    // catch turns into -1.
                    if (contract.equals(contractName) && st.equals(serExp)) {
                        found = idx;
                    }
                }
                idx++;
            }
            return found;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    // Index of the last matching product; -1 when nothing matches or on a null entry.
    private static int matchIndex(String contractName, String serExp) {
        // Runs the same scan as indexOf but starts at -1, so a missing product can be told apart
        // from position 0. Both methods keep the last match over the same list, so once this
        // returns a value of 0 or more, indexOf returns that same position.
        try {
            int found = -1;
            int idx = 0;
            for (Products p : products) {
                // Short-circuiting reads getSerExp only when the symbol is non-null and equal
                // after trimming.
                if (p.getSymbol() != null && p.getSymbol().trim().equals(contractName)
                        && p.getSerExp().equals(serExp)) {
                    found = idx;
                }
                idx++;
            }
            return found;
        } catch (NullPointerException e) {
            return -1;
        }
    }

    /**
     * Each call builds a new socket and overwrites feed, so stop reaches only the most recent one.
     */
    public void start() {
        feed = new NcdexSocket(this);
        feed.subscribe();
    }

    /**
     * Does nothing before start. Afterwards it disconnects the current socket; feed keeps its
     * reference, so a later stop disconnects it again.
     */
    public void stop() {
        if (feed != null) feed.disconnect();
    }

    /**
     * Builds a fresh list on every call, but it holds the same Products objects as the input.
     * Empty input, or no bookmarked product, still produces a callback with an empty list.
     */
    void deliverFiltered(List<Products> data) {
        List<Products> dataToSend = new ArrayList<>();
        for(Products p: data) {
            // A product is kept only when its exchange is not exactly "" and the watchlist reports
            // a bookmark for its symbol and series; the exchange is not trimmed before the check.
            if(!p.getExchange().equals("") && watchlist.getBookmarkStatus(p.getSymbol(),p.getSerExp())) {
                dataToSend.add(p);
            }
        }

        // The callback runs on whichever thread called applyUpdates.
        listener.onProductsLoaded(dataToSend);
    }

    /**
     * Each array element is a partial quote keyed by "Symbol" and "Ser/Exp". Only the keys present
     * are applied, so a record holding just "LTP" changes only the last trade and its code. For
     * the price keys the codes are "0" when the stored number is greater than the new one, "1"
     * when it is smaller, and "2" when they are equal or the value is new.
     */
    public void applyUpdates(JSONArray json) {
        // The try sits inside the loop, so a bad element, such as one missing "Symbol", is skipped
        // and later elements are still applied.
        for (int i = 0; i < json.length(); i++) {
            try {
                JSONObject rec = json.getJSONObject(i);
                // Skips records with no matching product. This check also ensures that the many
                // indexOf calls below find a real match rather than falling back to 0.
                if (matchIndex(rec.getString("Symbol"), rec.getString("Ser/Exp")) < 0) {
                    continue;
                }
                // Example: with a stored last trade of "100.5", an incoming LTP of "101" gives
                // 100.5 < 101, so the code becomes "1" and the field becomes "101". A following
                // LTP of "99" then gives "0".
                if (rec.has("LTP")) {

                    // A product with no last trade yet gets code "2" first; the numeric comparison
                    // below still runs against the null stored value.
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getLastTrade() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLastTradeColorCode("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getLastTrade()) > AppUtils.toNumber(rec.getString("LTP"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLastTradeColorCode("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getLastTrade()) < AppUtils.toNumber(rec.getString("LTP"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLastTradeColorCode("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLastTradeColorCode("2");
                    }
                    // The new value is stored after the comparison, so the next record for this
                    // product is compared against it.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLastTrade(rec.getString("LTP"));
                }
                if (rec.has("BUY")) {
                    // For the buy side, the default "2" applies when the buy color code is null,
                    // not the buy price; the comparison then uses getBuyPrice.
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getBuyColorCode() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setBuyColorCode("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getBuyPrice()) > AppUtils.toNumber(rec.getString("BUY"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setBuyColorCode("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getBuyPrice()) < AppUtils.toNumber(rec.getString("BUY"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setBuyColorCode("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setBuyColorCode("2");
                    }

                    // As with LTP, the code is set first and the incoming buy price is stored
                    // last.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setBuyPrice(rec.getString("BUY"));
                }
                if (rec.has("SELL")) {
                    // As with buy: the default depends on the sell color code being null, and the
                    // comparison reads getSellPrice.
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getSellTradeColorCode() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setSellTradeColorCode("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getSellPrice()) > AppUtils.toNumber(rec.getString("SELL"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setSellTradeColorCode("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getSellPrice()) < AppUtils.toNumber(rec.getString("SELL"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setSellTradeColorCode("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setSellTradeColorCode("2");
                    }

                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setSellPrice(rec.getString("SELL"));
                }
                // The feed key "Change" goes to the net-changes field; the separate "% Change" key
                // further down goes to the change field.
                if (rec.has("Change")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getNetChanges() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setNetChanges("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getNetChanges()) > AppUtils.toNumber(rec.getString("Change"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setNetChanges("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getNetChanges()) < AppUtils.toNumber(rec.getString("Change"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setNetChanges("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setNetChanges("2");
                    }

                    // This final write leaves the feed's Change string in the net-changes field.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setNetChanges(rec.getString("Change"));
                }
                if (rec.has("High")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getHigh() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setHigh("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getHigh()) > AppUtils.toNumber(rec.getString("High"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setHigh("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getHigh()) < AppUtils.toNumber(rec.getString("High"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setHigh("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setHigh("2");
                    }

                    // After this write the high field holds the incoming "High" string.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setHigh(rec.getString("High"));
                }
                if (rec.has("Low")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getLow() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLow("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getLow()) > AppUtils.toNumber(rec.getString("Low"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLow("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getLow()) < AppUtils.toNumber(rec.getString("Low"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLow("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLow("2");
                    }

                    // After this write the low field holds the incoming "Low" string.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setLow(rec.getString("Low"));
                }
                if (rec.has("Open")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getOpen() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpen("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getOpen()) > AppUtils.toNumber(rec.getString("Open"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpen("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getOpen()) < AppUtils.toNumber(rec.getString("Open"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpen("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpen("2");
                    }

                    // After this write the open field holds the incoming "Open" string.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpen(rec.getString("Open"));
                }
                if (rec.has("Close")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getClose() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setClose("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getClose()) > AppUtils.toNumber(rec.getString("Close"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setClose("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getClose()) < AppUtils.toNumber(rec.getString("Close"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setClose("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setClose("2");
                    }

                    // After this write the close field holds the incoming "Close" string.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setClose(rec.getString("Close"));
                }
                // "% Change" maps to getChange/setChange, which is a different field from the one
                // "Change" updates above.
                if (rec.has("% Change")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getChange() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setChange("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getChange()) > AppUtils.toNumber(rec.getString("% Change"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setChange("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getChange()) < AppUtils.toNumber(rec.getString("% Change"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setChange("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setChange("2");
                    }

                    // Leaves the incoming "% Change" string in the change field.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setChange(rec.getString("% Change"));
                }
                // "TBQ" maps to the total-buy field and "TSQ" below maps to total-sell.
                if (rec.has("TBQ")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getTotalBuy() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalBuy("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getTotalBuy()) > AppUtils.toNumber(rec.getString("TBQ"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalBuy("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getTotalBuy()) < AppUtils.toNumber(rec.getString("TBQ"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalBuy("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalBuy("2");
                    }

                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalBuy(rec.getString("TBQ"));
                }
                if (rec.has("TSQ")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getTotalSell() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalSell("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getTotalSell()) > AppUtils.toNumber(rec.getString("TSQ"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalSell("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getTotalSell()) < AppUtils.toNumber(rec.getString("TSQ"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalSell("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalSell("2");
                    }

                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setTotalSell(rec.getString("TSQ"));
                }
                // "OI" maps to the open-interest field.
                if (rec.has("OI")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getOpenInterest() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpenInterest("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getOpenInterest()) > AppUtils.toNumber(rec.getString("OI"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpenInterest("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getOpenInterest()) < AppUtils.toNumber(rec.getString("OI"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpenInterest("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpenInterest("2");
                    }

                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setOpenInterest(rec.getString("OI"));
                }
                // "DPR" maps to the field read by getDpr and written by setDpr.
                if (rec.has("DPR")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getDpr() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setDpr("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getDpr()) > AppUtils.toNumber(rec.getString("DPR"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setDpr("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getDpr()) < AppUtils.toNumber(rec.getString("DPR"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setDpr("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setDpr("2");
                    }

                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setDpr(rec.getString("DPR"));
                }
                // "Vol" maps to the volume field.
                if (rec.has("Vol")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getVolume() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setVolume("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getVolume()) > AppUtils.toNumber(rec.getString("Vol"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setVolume("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getVolume()) < AppUtils.toNumber(rec.getString("Vol"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setVolume("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setVolume("2");
                    }

                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setVolume(rec.getString("Vol"));
                }
                // "ATP" maps to the avg field, the last key handled; any other key in the record
                // is ignored.
                if (rec.has("ATP")) {
                    if (products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getAvg() == null)
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setAvg("2");

                    if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getAvg()) > AppUtils.toNumber(rec.getString("ATP"))) {
                        // change specific item at index
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setAvg("0");
                    } else if (AppUtils.toNumber(products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).getAvg()) < AppUtils.toNumber(rec.getString("ATP"))) {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setAvg("1");
                    } else {
                        products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setAvg("2");
                    }

                    // Leaves the incoming "ATP" string in the avg field.
                    products.get(indexOf(rec.getString("Symbol"), rec.getString("Ser/Exp"))).setAvg(rec.getString("ATP"));
                }

            } catch (JSONException e) {
                // Only logs the exception. The loop moves on to the next element, and the delivery
                // after the loop still happens.
                e.printStackTrace();
            }
        }
        // Runs once per message, even when nothing matched or the array was empty, and filters the
        // whole shared list rather than only the products that changed.
        deliverFiltered(products);
    }

    /**
     * Entry point for raw feed text. The text must parse as a JSON array; a single object or
     * malformed text is logged and dropped without calling the listener.
     */
    public void handleResponse(String message) {
        // Logs every full message at info level under the "Response" tag before parsing.
        Log.i("Response", ": " + message);
        try {
            // Parsing happens before any update, so a message that fails to parse leaves the
            // product list untouched.
            JSONArray jsonArr = new JSONArray(message);
            applyUpdates(jsonArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
