/*
 * Callback for the two product responses; RatingManager requests NCDEX after stocks succeed.
 */
package info.androidhive.materialtabs.activity;

import info.androidhive.materialtabs.activity.model.ProductResponse;

import retrofit2.Response;

public interface ProductCallback {
    void onStocksLoaded(Response<ProductResponse> response);

    void onNcdexLoaded(Response<ProductResponse> response);
}
