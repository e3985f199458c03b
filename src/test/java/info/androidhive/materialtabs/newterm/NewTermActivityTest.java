/*
 * Covers the near-term screen: opening it from HomeActivity, which shows an interstitial and
 * starts it for a result; listing terms filtered by the category chosen in its spinner; its
 * terms-and-conditions dialogs; and the empty state when the server refuses the key. Terms come
 * from the server's terms data, whose default holds two Bullion entries and one Energy entry.
 */
package info.androidhive.materialtabs.newterm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.marketview.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import info.androidhive.materialtabs.activity.HomeActivity;
import server.QuoteServer;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class NewTermActivityTest {

    @Rule
    public final Harness.Session session = new Harness.Session();

    /**
     * Reads the term text shown in the list's child view at the index.
     */
    private static String row(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.term)).getText().toString();
    }

    @Test
    public void nearTermIconOpensTermsListedByCategory() throws Exception {
        QuoteServer server = Harness.start(QuoteServer.KEY);
        HomeActivity home = Harness.launchHome(server, 0);
        // The interstitial counter is read before the tap; the tap must raise it by one and start
        // NewTermActivity for a result with request code 101.
        int shown = InterstitialAd.shown;
        home.findViewById(R.id.near_term).performClick();
        assertEquals(shown + 1, InterstitialAd.shown);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewTermActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        // A second tap before the next ad has loaded finds the shown one, which can't show again.
        home.findViewById(R.id.near_term).performClick();
        assertEquals(NewTermActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Robolectric only records the start, so the screen is launched here with the intent
        // HomeActivity started.
        NewTermActivity terms = Harness.launch(NewTermActivity.class, started.intent);
        Spinner categories = terms.findViewById(R.id.spnr);
        RecyclerView list = terms.findViewById(R.id.term_rv);
        // Categories and rows load asynchronously, so both are waited for together.
        Harness.waitFor(() -> categories.getAdapter() != null && list.getChildCount() == 2);
        assertEquals(2, categories.getAdapter().getCount());
        // The spinner holds each category once, in first-seen order, Bullion then Energy from
        // three entries; with Bullion selected the list shows its two terms in data order.
        assertEquals("Bullion", categories.getAdapter().getItem(0));
        assertEquals("Energy", categories.getAdapter().getItem(1));
        assertEquals("GOLD firm", row(list, 0));
        assertEquals("SILVER weak", row(list, 1));

        // Choosing Energy, position 1, narrows the list to its single term.
        categories.setSelection(1);
        Harness.waitFor(() -> list.getChildCount() == 1);
        assertEquals("BRENT range", row(list, 0));

        // Both tvtc and tc open the terms-and-conditions dialog; the first dialog is dismissed
        // with its neutral button before the second is opened.
        terms.findViewById(R.id.tvtc).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(terms.getString(R.string.terms_conditions), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Harness.waitFor(() -> !dialog.isShowing());
        terms.findViewById(R.id.tc).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Back finishes the screen with RESULT_OK for the request HomeActivity made.
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(terms).getResultCode());
    }

    @Test
    public void refusedKeyToastsNullResponseAndListsNothing() throws Exception {
        // The server accepts only requests carrying the key it was started with; the app's
        // requests, which succeed against QuoteServer.KEY elsewhere, get 401 here, so the screen
        // toasts "Null Response" and has no rows and no spinner adapter.
        Harness.start("another-key");
        NewTermActivity terms = Harness.launch(NewTermActivity.class);
        Harness.waitFor(() -> "Null Response".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((RecyclerView) terms.findViewById(R.id.term_rv)).getChildCount());
        assertEquals(null, ((Spinner) terms.findViewById(R.id.spnr)).getAdapter());
    }
}
