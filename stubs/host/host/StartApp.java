/*
 * The host's part of a run, not a test: starts the server stand-in with the shipped data
 * (stubs/server/data), launches HomeActivity in Robolectric as Android would, opens each tab in
 * turn (each opens its socket; a tab the pager lets go closes its own), feeds the shipped ticks
 * once the tab's socket is connected, prints the tab titles and the rows the tab shows, and writes
 * a screenshot of the window per tab, target/screenshot-<TAB>.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.marketview.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import info.androidhive.materialtabs.activity.HomeActivity;
import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    private static final int[] ROW_FIELDS = {R.id.scriptname, R.id.date, R.id.currentvalue, R.id.change,
            R.id.buy, R.id.sell, R.id.high, R.id.low, R.id.open, R.id.close};

    @Test
    public void run() throws Exception {
        Path data = Paths.get("stubs/server/data");
        QuoteServer server = new QuoteServer(data, QuoteServer.KEY).start(QuoteServer.PORT);
        try {
            HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
            SlidingTabLayout tabs = activity.findViewById(R.id.tabs);
            ViewPager pager = activity.findViewById(R.id.viewpager);
            Harness.waitFor(() -> tabs.getTabCount() == 3);
            for (int tab = 0; tab < tabs.getTabCount(); tab++) {
                int sockets = tab + 1;
                pager.setCurrentItem(tab);
                Harness.waitFor(() -> server.opened() >= sockets);
                for (String line : Files.readAllLines(data.resolve("ticks.txt"))) {
                    server.feed(line);
                }
                Thread.sleep(1500);
                Harness.waitFor(() -> true);
                String title = tabs.getTabAt(tab).getText().toString();
                System.out.println("== tab " + title + " (of " + tabs.getTabAt(0).getText() + " | "
                        + tabs.getTabAt(1).getText() + " | " + tabs.getTabAt(2).getText() + ")");
                View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
                RecyclerView list = page.findViewById(R.id.list);
                for (int row = 0; row < list.getChildCount(); row++) {
                    StringBuilder text = new StringBuilder("  ");
                    for (int field : ROW_FIELDS) {
                        TextView view = list.getChildAt(row).findViewById(field);
                        if (view.getVisibility() == View.VISIBLE) {
                            text.append(view.getText()).append("  ");
                        }
                    }
                    System.out.println(text);
                }
                screenshot(activity.getWindow().getDecorView(), "target/screenshot-" + title + ".png");
            }
        } finally {
            server.stop();
        }
    }

    private static void screenshot(View root, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }
}
