/*
 * Loads bookmarked products for one exchange from the local store, keeps only those also present
 * in the cached quote list for that exchange, and hands the result to the view. The kept list is
 * stored in products and is the base for every later search. Status changes are written straight
 * back to the store.
 */
package info.androidhive.materialtabs.edit;

import android.app.Activity;

import app.prefs.Prefs;
import app.storage.StockDbHelper;

import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.StringKeys;

import java.util.ArrayList;
import java.util.List;

public class EditPresenter {

    EditView view;
    private StockDbHelper repository;
    private List<Products> products = new ArrayList<>();
    Activity activity;

    public EditPresenter(EditView view, Activity activity) {
        this.view = view;
        this.activity = activity;
        repository = new StockDbHelper(activity);
    }

    /**
     * Rebuilds the kept list from scratch, so a reload never mixes in rows from an earlier
     * exchange.
     */
    private void publishProducts(String exchange, List<Products> products) {
        this.products = new ArrayList<>();
        for (Products p : products) {
            collectMatches(p, this.products, exchange);
        }
        view.showProducts(this.products);
    }

    public void collectMatches(Products p, List<Products> matches, String exchange) {
        // NCDEX reads the NCDEX cache key; every other exchange, MCX and INTL included, reads the
        // home key. The cached list is read again for each product, and p is added once per
        // matching cached entry, so two matching entries add it twice.
        if (exchange.equals("NCDEX")) {
            ProductResponse productResponse = Prefs.open(activity).getObject(StringKeys.getNcdexKey(), ProductResponse.class);
            for (Products pr : productResponse.getData()) {
                if (pr.getSymbol().equals(p.getSymbol()) && pr.getSerExp().equals(p.getSerExp())) {
                    matches.add(p);
                }
            }
        } else {
            ProductResponse productResponse = Prefs.open(activity).getObject(StringKeys.getHomeKey(), ProductResponse.class);
            for (Products pr : productResponse.getData()) {
                if (pr.getSymbol().equals(p.getSymbol()) && pr.getSerExp().equals(p.getSerExp())) {
                    matches.add(p);
                }
            }
        }
    }

    /**
     * Matching is a case-insensitive substring search over symbol, exchange and series/expiry; for
     * example "gold" matches symbol "GOLD". An empty search matches every row.
     */
    public void filterProducts(String search) {
        List<Products> searchResults = new ArrayList<>();
        for (Products p : products) {
            if (p.getSymbol().toLowerCase().contains(search.toLowerCase()) ||
                p.getExchange().toLowerCase().contains(search.toLowerCase()) ||
                p.getSerExp().toLowerCase().contains(search.toLowerCase())
            ) {
                searchResults.add(p);
            }

        }
        view.showProducts(searchResults);
    }

    public void loadScreen(int position) {
        if (position == 0) {
            publishProducts("MCX", repository.getBookmarksByExchange("MCX"));
        } else if (position == 1) {
            publishProducts("NCDEX", repository.getBookmarksByExchange("NCDEX"));
        } else {
            repository.getBookmarksByExchange("INTL");
            publishProducts("INTL", repository.getNonCommodityBookmarks("INTL"));
        }
    }


    /**
     * status arrives as the text "true" or "false" and is passed to the store unchanged.
     */
    public void updateStatus(String symbol, String serExp, String status) {
        repository.updateStatus(symbol, serExp, status);
    }
}
