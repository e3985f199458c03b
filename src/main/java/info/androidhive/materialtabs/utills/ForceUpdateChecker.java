/*
 * Fetches the server's version record in the background and compares its version string with the
 * installed versionName, handing the server's URL to the listener when they differ. The Builder
 * gathers the context and listener, and buildAndCheck creates the checker and starts the request
 * at once. The request sends the shared app key as an x-application header. The answer comes back
 * through the Retrofit callback, and a failed request is only logged.
 */
package info.androidhive.materialtabs.utills;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import market.api.ApiService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for the current version and store URL, and tells the listener when the installed
 * version differs.
 */
public class ForceUpdateChecker {

    public interface UpdateListener {
        void onUpdateRequired(String url);
    }

    /**
     * The server's answer: {"version": "...", "url": "..."}.
     */
    public static class Version {
        @SerializedName("version")
        String version;
        @SerializedName("url")
        String url;
    }

    private final Context context;
    private final UpdateListener listener;

    public ForceUpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public void check() {
        Map<String, String> headers = new HashMap<>();
        headers.put("x-application", AppUtils.apiKey);
        ApiService.getInstance().getVersion(headers).enqueue(new Callback<Version>() {
            @Override
            public void onResponse(Call<Version> call, Response<Version> response) {
                // Retrofit's body() is null for an unsuccessful HTTP response, so a refused
                // request ends here with no listener call.
                Version current = response.body();
                // This is plain string inequality, not version ordering: server "1.0" against
                // installed "1.1" still calls the listener. When the installed name can't be read
                // (""), any non-null server version triggers it as well.
                if (current != null && current.version != null && listener != null
                        && !current.version.equals(installedVersion())) {
                    listener.onUpdateRequired(current.url);
                }
            }

            @Override
            public void onFailure(Call<Version> call, Throwable t) {
                // Appending "" turns a null message into the text "null", so Log.e is handed a
                // string.
                Log.e("ForceUpdateChecker", t.getMessage() + "");
            }
        });
    }

    private String installedVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static class Builder {
        private final Context context;
        private UpdateListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setActivity(UpdateListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The request starts before this returns, so setActivity must be called first or no
         * listener is notified.
         */
        public ForceUpdateChecker buildAndCheck() {
            ForceUpdateChecker checker = new ForceUpdateChecker(context, listener);
            checker.check();
            return checker;
        }
    }
}
