/*
 * Keeps the rate-us state in the rating SharedPreferences file and fetches product data for its
 * ProductCallback. fetchAllStocks requests stocks. On a non-null body, it calls onStocksLoaded,
 * starts the NCDEX request and stores each product through StockDbHelper. The NCDEX response gets
 * the same handling with onNcdexLoaded. The launch count and shown flag together decide
 * shouldShowRating.
 */
package info.androidhive.materialtabs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import market.api.ApiService;
import app.storage.StockDbHelper;

import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;

import info.androidhive.materialtabs.utills.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RatingManager {

    ProductCallback listener;
    Activity activity;

    private StockDbHelper productStore;
    private SharedPreferences prefs;

    public RatingManager(ProductCallback listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
        productStore = new StockDbHelper(this.activity);
        // Keeps both values in the private rating file, under count and shown.
        prefs = this.activity.getSharedPreferences("rating", Context.MODE_PRIVATE);
    }

    private int getLaunchCount() {
        return prefs.getInt("count", 0);
    }


    private boolean wasRatingShown() {
        return prefs.getBoolean("shown", false);
    }

    public void fetchAllStocks() {
        Log.v("API_CALL", "getAllStocks");

        Map<String, String> headers = new HashMap<>();
        headers.put("x-application", AppUtils.apiKey);
        ApiService.getInstance().getAllStocks(headers).enqueue(new Callback<ProductResponse>() {
            @Override
            public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {

                // Calls the listener first, then starts NCDEX, then saves rows. A failure only
                // prints the trace, so the listener hears nothing.
                if (response.body() != null) {
                    listener.onStocksLoaded(response);
                    fetchNcdex();
                    addProducts(response.body().getData());

                } else {
                    Toast.makeText(activity, "Null Response",
                            Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<ProductResponse> call,
                    Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void fetchNcdex() {
        Log.v("API_CALL", "getNcdex");
        Map<String, String> headers = new HashMap<>();
        headers.put("x-application", AppUtils.apiKey);
        ApiService.getInstance().getNcdex(headers).enqueue(new Callback<ProductResponse>() {
            @Override
            public void onResponse(Call<ProductResponse> call, Response<ProductResponse> response) {
                // As for the stocks, an error status (null body) shows a toast and builds no tabs.
                if (response.body() != null) {
                    listener.onNcdexLoaded(response);
                    addProducts(response.body().getData());
                } else {
                    Toast.makeText(activity, "Null Response",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ProductResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }


    void incrementLaunchCount() {
        int count = getLaunchCount();
        // apply writes in the background but updates the in-memory value at once, so
        // shouldShowRating sees the new count right away.
        prefs.edit().putInt("count", count + 1).apply();
    }

    void addProducts(List<Products> products) {
        for (Products value : products) {
            // Saves one row per product and passes the listener along.
            productStore.saveBookmark(value, listener);
        }
    }

    void markRatingShown() {
        prefs.edit().putBoolean("shown", true).apply();
    }

    boolean shouldShowRating() {
        // The non-short-circuit & evaluates both reads. The result is true only when count exceeds
        // 5 and shown is false, as with count 6 and no answer yet.
        return getLaunchCount() > 5 & !wasRatingShown();
    }

}
