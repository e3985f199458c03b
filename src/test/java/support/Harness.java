package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.marketview.R;

import com.google.gson.Gson;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.Prefs;
import info.androidhive.materialtabs.activity.HomeActivity;
import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.utills.MyApplication;
import server.QuoteServer;

/**
 * Starts the server stand-in with data written for one test, and runs the main looper until the
 * app has done what a test waits for.
 */
public final class Harness {

    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static final List<QuoteServer> started = new ArrayList<>();

    /**
     * A test's rule: after the test it closes what the test launched, so that no socket of it
     * reconnects, and stops the servers it started. Given a key, it starts the default data first.
     */
    public static final class Session extends ExternalResource {
        private final String key;
        public QuoteServer server;

        public Session() {
            this(null);
        }

        public Session(String key) {
            this.key = key;
        }

        @Override
        protected void before() throws Exception {
            if (key != null) {
                server = start(key);
            }
        }

        @Override
        protected void after() {
            for (ActivityController<?> controller : launched) {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            launched.clear();
            try {
                for (QuoteServer server : started) {
                    server.stop();
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            } finally {
                started.clear();
            }
        }
    }

    public static final String GOLD = product("GOLD", "MCX", "05AUG2026", "100.0", "-0.50");
    public static final String SILVER = product("SILVER", "MCX", "05SEP2026", "200.0", "0.75");
    public static final String BRENT = product("BRENT", "ICE", "29JAN2027", "78.5", "0.30");
    public static final String SOYBEAN = product("SOYBEAN", "NCDEX", "20JAN2027", "4712", "-0.17");
    public static final String CHANA = product("CHANA", "NCDEX", "20FEB2027", "5890", "0.60");

    public static String product(String symbol, String exchange, String expiry, String ltp, String percent) {
        return "{\"Symbol\":\"" + symbol + "\",\"Exchange\":\"" + exchange + "\",\"Ser/Exp\":\"" + expiry
                + "\",\"LTP\":\"" + ltp + "\",\"BUY\":\"" + ltp + "\",\"SELL\":\"" + ltp
                + "\",\"High\":\"" + ltp + "\",\"Low\":\"" + ltp + "\",\"Open\":\"" + ltp
                + "\",\"Close\":\"" + ltp + "\",\"Change\":\"1.5\",\"% Change\":\"" + percent
                + "\",\"DPR\":\"90-110\",\"ATP\":\"" + ltp + "\",\"Vol\":\"10\",\"OI\":\"20\",\"TBQ\":\"3\",\"TSQ\":\"4\"}";
    }

    public static String list(String... products) {
        return "{\"data\":[" + String.join(",", products) + "]}";
    }

    /** A started activity whose preferences cache the products under the key, as a fetch leaves them. */
    public static android.app.Activity withCache(String key, String... products) {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        Prefs.open(activity).putObject(key, new Gson().fromJson(list(products), ProductResponse.class)).commit();
        return activity;
    }

    /** The default data: GOLD, SILVER (MCX), BRENT (other); SOYBEAN, CHANA (NCDEX); terms; version 1.0. */
    public static QuoteServer start(String key) throws Exception {
        return start(key, list(GOLD, SILVER, BRENT), list(SOYBEAN, CHANA),
                "[{\"category\":\"Bullion\",\"term\":\"GOLD firm\"},{\"category\":\"Energy\",\"term\":\"BRENT range\"},"
                        + "{\"category\":\"Bullion\",\"term\":\"SILVER weak\"}]",
                "{\"version\":\"1.0\",\"url\":\"https://example.org/store\"}");
    }

    /** Without NCDEX data (null) the server answers that request with an error status. */
    public static QuoteServer start(String key, String products, String ncdex, String terms, String version)
            throws Exception {
        Path data = Files.createTempDirectory("quotes");
        Files.writeString(data.resolve("products.json"), products);
        if (ncdex != null) {
            Files.writeString(data.resolve("ncdex.json"), ncdex);
        }
        Files.writeString(data.resolve("terms.json"), terms);
        Files.writeString(data.resolve("version.json"), version);
        QuoteServer server = new QuoteServer(data, key).start(QuoteServer.PORT);
        started.add(server);
        return server;
    }

    /**
     * Launches HomeActivity on the given tab and waits for its tabs and for that tab's socket (the
     * MCX tab, shown first, starts its own too, which stays open beside NCDEX and closes for OTHERS).
     */
    public static HomeActivity launchHome(QuoteServer server, int tab) {
        MyApplication.counter = tab;
        HomeActivity activity = launch(HomeActivity.class);
        SlidingTabLayout tabs = activity.findViewById(R.id.tabs);
        waitFor(() -> tabs.getTabCount() == 3 && server.opened() == (tab == 0 ? 1 : 2)
                && server.connections() == (tab == 1 ? 2 : 1));
        return activity;
    }

    public static <T extends android.app.Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        launched.add(controller);
        return controller.get();
    }

    public static <T extends android.app.Activity> T launch(Class<T> type, android.content.Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    /** The controller of an activity the test launched. */
    public static ActivityController<?> controller(android.app.Activity activity) {
        for (ActivityController<?> controller : launched) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not launched here");
    }

    /** Clicks the view under root that shows the text. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int index = 0; index < ((android.view.ViewGroup) view).getChildCount(); index++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(index), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list of the tab's fragment of that class. */
    public static RecyclerView list(HomeActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no " + tab);
    }

    /** The row of the list showing the symbol, or null. */
    public static View row(RecyclerView list, String symbol) {
        for (int index = 0; index < list.getChildCount(); index++) {
            View row = list.getChildAt(index);
            if (symbol.equals(((TextView) row.findViewById(R.id.scriptname)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Runs the main looper (and its clock, by steps of 10 ms) until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
