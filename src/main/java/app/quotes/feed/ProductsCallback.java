/*
 * Callback through which an updater hands product lists to a screen and opens a detail view.
 */
package app.quotes.feed;

import info.androidhive.materialtabs.activity.model.Products;

import java.util.List;

public interface ProductsCallback {
    void onProductsUpdated(List<Products> products);
    void showDetailDialog(int index);
}
