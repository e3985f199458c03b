/*
 * Retrofit interface for the server's three GET endpoints, each taking a header map that callers
 * fill with the x-application key. getInstance builds a new Retrofit instance and proxy on each
 * call. It reads the base URL through MyApplication's stored context, so it works only after the
 * application's onCreate has run.
 */
package market.api;

import android.os.Handler;
import android.os.Looper;

import com.marketview.R;

import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.utills.ForceUpdateChecker;
import info.androidhive.materialtabs.utills.MyApplication;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;

/**
 * The server's REST calls, at the address in R.string.address. Answers are delivered on the main
 * thread.
 */
public interface ApiService {

    @GET("products")
    Call<ProductResponse> getAllStocks(@HeaderMap Map<String, String> headers);

    @GET("products/ncdex")
    Call<ProductResponse> getNcdex(@HeaderMap Map<String, String> headers);

    @GET("version")
    Call<ForceUpdateChecker.Version> getVersion(@HeaderMap Map<String, String> headers);

    static ApiService getInstance() {
        return retrofit().create(ApiService.class);
    }

    static Retrofit retrofit() {
        // Posting callbacks to the main looper lets onResponse handlers touch views directly.
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(MyApplication.getAppContext().getString(R.string.address))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
