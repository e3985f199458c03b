package info.androidhive.materialtabs.activity;

import info.androidhive.materialtabs.activity.model.ProductResponse;

import j.l;

/**
 * RatingManager calls onStocksLoaded first, then onNcdexLoaded after its follow-up request.
 */
public interface ProductCallback {
    void onStocksLoaded(l<ProductResponse> response);

    void onNcdexLoaded(l<ProductResponse> response);
}
