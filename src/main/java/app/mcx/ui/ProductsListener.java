/*
 * Declares the callback that receives filtered product lists from the updater.
 */
package app.mcx.ui;

import info.androidhive.materialtabs.activity.model.Products;

import java.util.List;

public interface ProductsListener {
    void deliver(List<Products> products);
}
