/*
 * Lets the edit presenter show a product list and the adapter report a row's status toggle.
 */
package info.androidhive.materialtabs.edit;

import info.androidhive.materialtabs.activity.model.Products;

import java.util.List;

public interface EditView {
    void showProducts(List<Products> products);

    void onStatusChanged(String instrument, String month, String status);
}
