/*
 * Declares a Retrofit GET of the terms path that yields a Term list and sends the caller's headers
 * on each request.
 */
package app.api;

import info.androidhive.materialtabs.newterm.model.Term;

import java.util.List;
import java.util.Map;

import market.api.ApiService;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * The terms call, on the same server as ApiService.
 */
public interface TermsApi {

    @GET("terms")
    Call<List<Term>> getAllTerms(@HeaderMap Map<String, String> headers);

    /**
     * Each call creates a new proxy.
     */
    static TermsApi getClient() {
        return ApiService.retrofit().create(TermsApi.class);
    }
}
