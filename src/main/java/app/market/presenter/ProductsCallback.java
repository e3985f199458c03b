/*
 * Callbacks for receiving a refreshed product list and for opening one product's detail by
 * position.
 */
package app.market.presenter;

import info.androidhive.materialtabs.activity.model.Products;

import java.util.List;

public interface ProductsCallback {
    public void onProductsLoaded(List<Products> products);
    public void showDetail(int position);
}
