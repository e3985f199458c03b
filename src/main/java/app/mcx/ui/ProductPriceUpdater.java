/*
 * Keeps a shared list of products loaded from stored preferences, merges live tick data into it,
 * and passes a filtered view to a listener. handleResponse parses a message into a JSON array and
 * hands it to applyTicks. applyTicks finds each element's product by symbol, updates its fields,
 * and calls filterAndNotify after each element. The constructor must run before ticks arrive,
 * because it fills the list that every lookup scans. start creates the socket feed with this
 * updater, and stop disconnects that feed if one exists. The list is static, so every instance
 * reads and writes the same products.
 */
package app.mcx.ui;

import android.app.Activity;
import android.util.Log;

import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.StringKeys;

import app.feed.socket.StockSocket;
import app.prefs.Prefs;
import app.storage.StockDbHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the feed, the bookmark store, the listener and the Activity. Tick processing runs through
 * one instance's methods but edits the class-wide list.
 */
public class ProductPriceUpdater{

    /**
     * Database helper that only filterAndNotify uses, to ask whether a pair of symbol and series
     * expiry is bookmarked.
     */
    private StockDbHelper validator;
    /**
     * Null until start is called, which is why stop checks it before disconnecting.
     */
    private StockSocket feed;
    private ProductsListener listener;
    /**
     * Public and static, so any code can read it and each new instance replaces it in the
     * constructor. indexOfSymbol and applyTicks assume it is not null.
     */
    public static List<Products> products = new ArrayList<Products>();
    private Activity activity;

    /**
     * Loads the product list before the bookmark helper is built. If the preference lookup throws,
     * only the listener and Activity have been set by then.
     */
    public ProductPriceUpdater(ProductsListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        // Reads the stored response under the home key and takes its data list as the new shared
        // list. The list that was there before is dropped for every user of the field.
        products = Prefs.open(activity)
                .getObject(StringKeys.getHomeKey(), ProductResponse.class)
                .getData();
        validator = new StockDbHelper(activity);
    }

    public void start() {
        // Each call builds a new socket and replaces the field. The socket is given this instance
        // so it can hand messages back.
        feed = new StockSocket(ProductPriceUpdater.this);
        // Subscribing happens only after the field is set, so stop can reach this socket.
        feed.subscribe();
    }

    public void stop() {
        // Does nothing when start never ran.
        if (feed != null) {
            feed.disconnect();
        }
    }


    /**
     * Builds a new list on each call, keeping the input order, and always calls the listener, even
     * with an empty result. Example: products on exchanges "MCX", "" and "ABC", where only the
     * third is bookmarked, give a one-element list.
     */
    void filterAndNotify(List<Products> products) {
        List<Products> filtered = new ArrayList<>();
        for (Products product : products) {
            // Both tests compare the exchange string exactly, so "mcx" or " MCX" would not be
            // excluded.
            if(!product.getExchange().equals("MCX") && !product.getExchange().equals("")) {
                // The bookmark check needs both the symbol and the series expiry. A product
                // bookmarked under a different expiry is left out.
                if (validator.getBookmarkStatus(product.getSymbol(), product.getSerExp())) {
                    filtered.add(product);
                }
            }
        }
        // The listener gets only the filtered copy, never the shared list itself.
        listener.deliver(filtered);
    }

    /**
     * Walks the array in order. Each element is handled in its own try, so a bad element is
     * printed and the loop moves on to the next one.
     */
    public void applyTicks(JSONArray jsonArray) {

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // getJSONObject throws JSONException when the entry is not an object, which skips
                // the rest of this element.
                JSONObject jsonObject = jsonArray.getJSONObject(i);


                // Every read and write below looks the symbol up again, and each lookup scans the
                // whole list. A missing "Symbol" key throws JSONException. A symbol not in the
                // list gives -1 and an out-of-range get, so nothing for this element changes.
                // Products on MCX are left untouched.
                if(!products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getExchange().equals("MCX")) {
                    // Only keys present in the message are applied; absent keys keep the product's
                    // old values.
                    if (jsonObject.has("LTP")) {
                        // A product with no prior last trade gets the neutral code "2" before the
                        // comparison runs.
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getLastTrade() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLastTradeColorCode("2");
                        }

                        // The code becomes "0" when the stored price is above the new one, "1"
                        // when below, and "2" when equal. Example: stored "100.5" and incoming
                        // "101" give "1". Both strings go through AppUtils.toNumber before
                        // comparing.
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getLastTrade()) > AppUtils.toNumber(jsonObject.getString("LTP"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLastTradeColorCode("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getLastTrade()) < AppUtils.toNumber(jsonObject.getString("LTP"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLastTradeColorCode("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLastTradeColorCode("2");
                        }

                        // The new price is stored only after the comparison, so the comparison
                        // sees the previous value and the next tick compares against this one.
                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLastTrade(jsonObject.getString("LTP"));

                    }

                    // Uses the same three-way rule as LTP, applied to the buy price and its own
                    // code field.
                    if (jsonObject.has("BUY")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getBuyColorCode() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setBuyColorCode("2");
                        }

                        // Example: stored buy "250" and incoming "248" compare as greater, giving
                        // code "0".
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getBuyPrice()) > AppUtils.toNumber(jsonObject.getString("BUY"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setBuyColorCode("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getBuyPrice()) < AppUtils.toNumber(jsonObject.getString("BUY"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setBuyColorCode("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setBuyColorCode("2");
                        }

                        // Writing after the comparison keeps the old buy price in play until its
                        // code is decided.
                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setBuyPrice(jsonObject.getString("BUY"));

                    }

                    // Uses the same rule for the sell price, writing into the sell trade code
                    // field.
                    if (jsonObject.has("SELL")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getSellTradeColorCode() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setSellTradeColorCode("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getSellPrice()) > AppUtils.toNumber(jsonObject.getString("SELL"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setSellTradeColorCode("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getSellPrice()) < AppUtils.toNumber(jsonObject.getString("SELL"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setSellTradeColorCode("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setSellTradeColorCode("2");
                        }

                        // The incoming sell string is stored as sent, with no reformatting.
                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setSellPrice(jsonObject.getString("SELL"));
                    }

                    // The "Change" key maps onto the net changes field.
                    if (jsonObject.has("Change")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getNetChanges() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setNetChanges("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getNetChanges()) > AppUtils.toNumber(jsonObject.getString("Change"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setNetChanges("0");


                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getNetChanges()) < AppUtils.toNumber(jsonObject.getString("Change"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setNetChanges("1");

                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setNetChanges("2");

                        }

                        // After this line the field holds the incoming "Change" string exactly as
                        // sent.
                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setNetChanges(jsonObject.getString("Change"));
                    }


                    // The keys "High", "Low", "Open" and "Close" each map onto the field of the
                    // same name, in that order.
                    if (jsonObject.has("High")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getHigh() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setHigh("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getHigh()) > AppUtils.toNumber(jsonObject.getString("High"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setHigh("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getHigh()) < AppUtils.toNumber(jsonObject.getString("High"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setHigh("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setHigh("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setHigh(jsonObject.getString("High"));
                    }

                    if (jsonObject.has("Low")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getLow() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLow("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getLow()) > AppUtils.toNumber(jsonObject.getString("Low"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLow("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getLow()) < AppUtils.toNumber(jsonObject.getString("Low"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLow("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLow("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setLow(jsonObject.getString("Low"));
                    }

                    if (jsonObject.has("Open")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getOpen() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpen("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getOpen()) > AppUtils.toNumber(jsonObject.getString("Open"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpen("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getOpen()) < AppUtils.toNumber(jsonObject.getString("Open"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpen("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpen("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpen(jsonObject.getString("Open"));
                    }

                    if (jsonObject.has("Close")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getClose() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setClose("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getClose()) > AppUtils.toNumber(jsonObject.getString("Close"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setClose("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getClose()) < AppUtils.toNumber(jsonObject.getString("Close"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setClose("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setClose("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setClose(jsonObject.getString("Close"));
                    }

                    // The "% Change" key maps onto the change field, which is separate from the
                    // net changes field filled from "Change".
                    if (jsonObject.has("% Change")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getChange() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setChange("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getChange()) > AppUtils.toNumber(jsonObject.getString("% Change"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setChange("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getChange()) < AppUtils.toNumber(jsonObject.getString("% Change"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setChange("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setChange("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setChange(jsonObject.getString("% Change"));
                    }

                    // TBQ maps onto the total buy field, and TSQ below it onto total sell.
                    if (jsonObject.has("TBQ")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getTotalBuy() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalBuy("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getTotalBuy()) > AppUtils.toNumber(jsonObject.getString("TBQ"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalBuy("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getTotalBuy()) < AppUtils.toNumber(jsonObject.getString("TBQ"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalBuy("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalBuy("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalBuy(jsonObject.getString("TBQ"));
                    }

                    if (jsonObject.has("TSQ")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getTotalSell() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalSell("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getTotalSell()) > AppUtils.toNumber(jsonObject.getString("TSQ"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalSell("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getTotalSell()) < AppUtils.toNumber(jsonObject.getString("TSQ"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalSell("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalSell("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setTotalSell(jsonObject.getString("TSQ"));
                    }

                    // OI maps onto the open interest field.
                    if (jsonObject.has("OI")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getOpenInterest() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpenInterest("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getOpenInterest()) > AppUtils.toNumber(jsonObject.getString("OI"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpenInterest("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getOpenInterest()) < AppUtils.toNumber(jsonObject.getString("OI"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpenInterest("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpenInterest("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setOpenInterest(jsonObject.getString("OI"));
                    }

                    // DPR maps onto the dpr field.
                    if (jsonObject.has("DPR")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getDpr() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setDpr("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getDpr()) > AppUtils.toNumber(jsonObject.getString("DPR"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setDpr("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getDpr()) < AppUtils.toNumber(jsonObject.getString("DPR"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setDpr("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setDpr("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setDpr(jsonObject.getString("DPR"));
                    }

                    // The "Vol" key maps onto the volume field.
                    if (jsonObject.has("Vol")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getVolume() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setVolume("2");
                        }
                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getVolume()) > AppUtils.toNumber(jsonObject.getString("Vol"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setVolume("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getVolume()) < AppUtils.toNumber(jsonObject.getString("Vol"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setVolume("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setVolume("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setVolume(jsonObject.getString("Vol"));
                    }

                    // ATP maps onto the avg field, the last key this method reads.
                    if (jsonObject.has("ATP")) {
                        if (products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getAvg() == null) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setAvg("2");
                        }

                        if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getAvg()) > AppUtils.toNumber(jsonObject.getString("ATP"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setAvg("0");
                        } else if (AppUtils.toNumber(products.get(indexOfSymbol(jsonObject.getString("Symbol"))).getAvg()) < AppUtils.toNumber(jsonObject.getString("ATP"))) {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setAvg("1");
                        } else {
                            products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setAvg("2");
                        }

                        products.get(indexOfSymbol(jsonObject.getString("Symbol"))).setAvg(jsonObject.getString("ATP"));
                    }
                }

            } catch (JSONException e) {
                // A missing key or a non-object entry lands here. Later keys of this element are
                // not applied, but fields already set stay changed.
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                // The -1 from indexOfSymbol drops an element whose symbol is not in the list.
                e.printStackTrace();
            }

            // Pass all products and let filter decide
            filterAndNotify(products);
        }
    }

    // Returns the index of the last product with this symbol, -1 if none matches
    public int indexOfSymbol(String string)
    {
        // Counts positions alongside the for-each loop, because the enhanced loop gives no index.
        int index = 0;
        // Stays -1 unless a match is seen; a later match overwrites an earlier one.
        int found = -1;
        try {
            for(Products s : products)
            {
                // Only the stored symbol is trimmed, and the argument is compared as given, so "
                // AAA" never matches "AAA". Example: symbols "AAA ", "BBB", "AAA" searched with
                // "AAA" give 2.
                if(s.getSymbol()!=null && s.getSymbol().trim().equals(string))
                {
                    found = index;
                }
                index++;
            }
            // Returns -1 when the list has no match or is empty.
            return found;
        }
        catch (NullPointerException e)
        {
            // A null list, or a null element, ends the search with -1 even if an earlier element
            // matched.
            return -1;
        }
    }


    /**
     * Entry point for raw feed text: logs it under the "Response" tag, parses it as a JSON array
     * and applies it.
     */
    public void handleResponse(String strMessage) {
        Log.i("Response", ": " + strMessage);
        JSONArray jsonArray = null;
        try {
            // Text that is not a JSON array throws here, so applyTicks is skipped and the listener
            // is not called.
            jsonArray = new JSONArray(strMessage);

            applyTicks(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException from parsing or from applyTicks is printed and swallowed, so
            // the caller sees no error.
            e.printStackTrace();
        }

    }

}
