/*
 * Holds the parsed product list; Gson leaves data null when the key is missing, so getData can
 * return null.
 */
package info.androidhive.materialtabs.activity.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's product list: {"data": [ ...Products... ]}.
 */
public class ProductResponse {

    @SerializedName("data")
    @Expose
    private List<Products> data;

    public List<Products> getData() {
        return data;
    }
}
