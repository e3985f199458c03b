/*
 * Fetches all terms asynchronously through the terms API and hands a non-null result to the view.
 */
package info.androidhive.materialtabs.newterm;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import app.api.TermsApi;

import info.androidhive.materialtabs.newterm.model.Term;
import info.androidhive.materialtabs.utills.AppUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsPresenter {

    TermsView view;
    Activity activity;

    public TermsPresenter(Activity activity) {
        // The activity must implement TermsView; any other activity fails here with a
        // ClassCastException.
        this.view = (TermsView) activity;
        this.activity = activity;
    }

    public void loadTerms() {
        Log.v("API_CALL", "getAllTerms");
        Map<String, String> params = new HashMap<>();
        // The API key goes in the params map under "x-application" on every request.
        params.put("x-application" , AppUtils.apiKey);
        Call<List<Term>> apiCall = TermsApi.getClient().getAllTerms(params);
        apiCall.enqueue(new Callback<List<Term>>() {
            @Override
            public void onResponse(Call<List<Term>> call, Response<List<Term>> response) {
                // A response without a body, such as one with an error status, shows a toast and
                // leaves the view untouched.
                if (response.body() != null) {
                    view.showTerms(response.body());
                }
                else {
                    Toast.makeText(activity, "Null Response", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<List<Term>> call, Throwable t) {
                // Network failure is only logged; appending "" turns a null message into the text
                // "null".
                Log.e("OOOOYErrror", t.getMessage() + "");
            }
        });
    }
}
