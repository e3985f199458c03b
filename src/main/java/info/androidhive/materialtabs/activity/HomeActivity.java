/*
 * Main screen with three rate tabs, banner and interstitial ads, a blinking near-term shortcut, a
 * rate-us prompt and an update dialog. Data comes through RatingManager, which starts on each
 * onResume. The stocks response is stored first; then the NCDEX response is stored, the ViewPager
 * and tab strip are built, and the progress dialog is dismissed. Notification intents set the
 * start tab through MyApplication.counter before that build. The toNearTerm flag ties the
 * near-term button to the interstitial: NewTermActivity opens after the ad is dismissed or fails,
 * or at once when no ad can show.
 */
package info.androidhive.materialtabs.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.marketview.R;
import com.onesignal.OneSignal;

import app.locale.LocaleWrapper;

import app.prefs.Prefs;
import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.edit.EditActivity;
import info.androidhive.materialtabs.newterm.NewTermActivity;
import info.androidhive.materialtabs.notification.NotificationActivity;
import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.ForceUpdateChecker;
import info.androidhive.materialtabs.utills.MyApplication;
import info.androidhive.materialtabs.utills.StoreProvider;
import info.androidhive.materialtabs.utills.StringKeys;
import app.quotes.feed.McxFragment;
import app.market.presenter.MarketFragment;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements ProductCallback,
        ForceUpdateChecker.UpdateListener {

    private ViewPager viewPager;
    public static Toolbar toolbar;
    private SlidingTabLayout tabLayout;
    private GifImageView loader;
    AdView adView;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    private RatingManager rating;
    boolean forceBack = true;
    /**
     * This is the page last seen by onPageSelected, so reselecting the same page does not retry
     * the ad.
     */
    private int lastPosition = 0;
    public static int adCounter = 0;
    private ImageView nearterm;
    private Handler blinkHandler;
    /**
     * Set by the near-term click; each path that opens NewTermActivity clears it first, so one
     * click opens it once.
     */
    boolean toNearTerm = false;

    /**
     * adClosed turns true at the first dismissal and from then on stops onNcdexLoaded showing the
     * ad. adLoaded stays true after the first successful load. active is true between onStart and
     * onStop.
     */
    boolean adClosed = false;
    boolean adLoaded = false;
    boolean active = false;


    private void handleIntent(Intent intent) {
        // Acts only on intents with a notification extra, with screen defaulting to 1. Values
        // below 4 become tab counter screen - 1, so screen 2 gives tab 1, applied at the next
        // pager build. Screen 5 opens NewTermActivity; 4 and values above 5 open notifications.
        if (intent.hasExtra("notification")) {
            int screen = intent.getIntExtra("screen", 1);
            if (screen < 4) {
                MyApplication.counter = screen - 1;
            } else if (screen == 5) {
                Intent term = new Intent(this, NewTermActivity.class);
                startActivityForResult(term, 101);
            } else {
                openNotifications(null);
            }
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleWrapper.wrap(base));
    }

    public void shareApp(Context context) {
        final String appName = context.getPackageName();
        // Shares plain text with a Play Store link built from the given context's package name.
        Intent txtIntent = new Intent();
        txtIntent.setAction(Intent.ACTION_SEND);
        txtIntent.putExtra(Intent.EXTRA_TEXT, "Here is an all in one app for you,\n" +
                "Market View is a free App,\n" +
                "Watch free live rates of MCX and NCDEX,: " + "https://play.google.com/store/apps/details?id=" + appName);
        txtIntent.setType("text/plain");
        context.startActivity(txtIntent);
    }

    @Override
    public void onUpdateRequired(final String url) {
        Prefs.PrefsEditor store = StoreProvider.getStore();

        // Shows the dialog at most once a day: the stored time, 0 if absent, must be more than
        // DAY_IN_MILLIS old. The new time is committed before the dialog appears, so repeat
        // callbacks within 24 hours are ignored.
        if (store.getLong(StringKeys.getDisplayReviewTimeKey(), 0L) < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
            Prefs.PrefsEditor editor = StoreProvider.getStore();

            editor.putLong(StringKeys.getDisplayReviewTimeKey(), System.currentTimeMillis());
            editor.commit();
            showUpdateDialog(url);
        }
    }

    private void showUpdateDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New version available");
        builder.setMessage("Please, update app to new version.");
        // Not cancelable, so it closes only through Update, which opens the url, or No, thanks.
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStoreUrl(url);
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    private void loadInterstitialAd() {
        // Loads with the banner's adRequest. A failed load clears the ad but still opens a pending
        // NewTermActivity, so the click is not lost.
        InterstitialAd.load(this, getResources().getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("mInterstitialAd", "onAdFailedToLoad: " + loadAdError.toString());
                mInterstitialAd = null;

                if (toNearTerm) {
                    toNearTerm = false;
                    Intent term = new Intent(HomeActivity.this, NewTermActivity.class);
                    startActivityForResult(term, 101);
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                adLoaded = true;
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        adCounter = 0;
                        adClosed = true;
                        // Loads a fresh ad for the next show, then opens the NewTermActivity that
                        // was asked for, if any.
                        loadInterstitialAd();

                        if (toNearTerm) {
                            toNearTerm = false;
                            Intent term = new Intent(HomeActivity.this, NewTermActivity.class);
                            startActivityForResult(term, 101);
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        // No ad shows, so a NewTerm open waiting on it happens now.
                        if (toNearTerm) {
                            toNearTerm = false;
                            Intent term = new Intent(HomeActivity.this, NewTermActivity.class);
                            startActivityForResult(term, 101);
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                    }
                });
            }
        });
    }

    @Override
    public void onStocksLoaded(Response<ProductResponse> response) {
        // Only stores the stocks body; the tabs are built once NCDEX arrives.
        Prefs.PrefsEditor editor = Prefs.open(HomeActivity.this);
        editor.putObject(StringKeys.getHomeKey(), response.body());
        editor.commit();
    }

    private void openStoreUrl(String url) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        browse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browse);
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    public void onNcdexLoaded(Response<ProductResponse> response) {
        Prefs.PrefsEditor editor = Prefs.open(HomeActivity.this);
        editor.putObject(StringKeys.getNcdexKey(), response.body());
        editor.commit();

        // Runs after every NCDEX response, and onResume requests one each time, so the adapter and
        // tabs are rebuilt and the page reset to MyApplication.counter on each resume.
        // setupViewPager runs first so the strip attaches to a pager that already has an adapter.
        setupViewPager(viewPager);
        toolbar.setTitleTextColor(Color.WHITE);

        tabLayout = findViewById(R.id.tabs);

        tabLayout.setViewPager(viewPager);
        viewPager.setCurrentItem(MyApplication.counter);
        AppUtils.dismissProgress();

        // Shows the ad here only until one has been dismissed. toNearTerm is normally false here,
        // so nothing opens if the ad cannot show.
        if (adLoaded && !adClosed)
            showAdThenNearTerm();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // With forceBack true, back exits at once. When false, the press only warns and sets
        // forceBack, so a second press within 2 s exits; the posted runnable then clears it.
        if (forceBack)
            super.onBackPressed();
        else {
            forceBack = true;
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceBack = false;
                }
            }, 2 * 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_tabs);
        // Starts the update check first; onUpdateRequired may call back later.
        ForceUpdateChecker.Builder builder = ForceUpdateChecker.with(this);
        builder.setActivity(this);
        builder.buildAndCheck();

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        loader = (GifImageView) findViewById(R.id.loader);
        adView = findViewById(R.id.adView);
        // One AdRequest serves the banner and every interstitial load.
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        loadInterstitialAd();

        nearterm = findViewById(R.id.near_term);
        nearterm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the click pending before the ad attempt, so the ad callbacks or the no-ad
                // branch open NewTermActivity.
                toNearTerm = true;
                showAdThenNearTerm();
            }
        });

        // Blink the near-term icon by alternating its two images.
        int[] icons = new int[]{R.drawable.icn_sentiments_off, R.drawable.icn_sentiments_on};
        blinkHandler = new Handler();
        blinkHandler.postDelayed(new Runnable() {

            // Cycles 0, 1, 0, ... over icons every 500 ms, starting 2 s after creation. It
            // reschedules itself until onDestroy removes it.
            int position = 0;

            @Override
            public void run() {
                nearterm.setImageResource(icons[position]);
                position++;
                if (position > icons.length - 1)
                    position = 0;
                blinkHandler.postDelayed(this, 500);
            }
        }, 2000);

        // The count is raised before the check, so the prompt first shows on the sixth onCreate
        // (count 6 > 5) unless already marked shown.
        rating = new RatingManager(this, HomeActivity.this);
        handleIntent(getIntent());
        rating.incrementLaunchCount();
        if (rating.shouldShowRating()) {
            final Dialog dialog = new Dialog(this, R.style.Theme_UserDialog);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.setContentView(R.layout.rate_us_dialog);
            dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Either button marks the prompt shown for good; dismissing it by back or an
                    // outside tap does not.
                    rating.markRatingShown();
                }
            });
            dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    final Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // If no app handles the market link, the exception is printed and the prompt
                    // is still marked shown.
                    try {
                        startActivity(marketIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rating.markRatingShown();
                }
            });
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();
        }

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                Log.d("debug", "User:" + userId);
                if (registrationId != null)
                    Log.d("debug", "registrationId:" + registrationId);
            }
        });

        // Stays up until onNcdexLoaded dismisses it.
        AppUtils.showProgress(this, "");
    }

    public void onShare(View view) {
        try {
            shareApp(this);
        } catch (Exception e) {

        }

    }

    public void onEdit(View view) {
        Intent editAct = new Intent(this, EditActivity.class);
        // Passes the current tab index as screen.
        editAct.putExtra("screen", viewPager.getCurrentItem());
        startActivity(editAct);
    }

    public void openNotifications(View view) {
        Intent historyIntent = new Intent(this, NotificationActivity.class);
        startActivity(historyIntent);
    }

    private void setupViewPager(ViewPager viewPager) {

        // Creates new fragments on each call; titles follow add order, so index 1 is NCDEX.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new McxFragment(), "MCX");
        adapter.addFragment(new MarketFragment(), "NCDEX");
        adapter.addFragment(new app.mcx.ui.McxFragment(), "OTHERS");

        // ViewPager treats a limit below 1 as 1.
        viewPager.setOffscreenPageLimit(0);

        viewPager.setAdapter(adapter);
        // Each rebuild replaces the listener of the one before; the tab strip adds its own again.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Stores every selection in MyApplication.counter so a rebuild returns to it; only
                // a change to page 1 tries the ad.
                MyApplication.counter = pos;
                if (lastPosition != pos) {
                    lastPosition = pos;
                    if (pos == 1) {
                        showAdThenNearTerm();
                    }
                }
            }
        });
    }

    private void showAdThenNearTerm() {
        // Shows the ad only while visible and loaded; otherwise a pending click goes straight to
        // NewTermActivity with request 101.
        if (active && mInterstitialAd != null && adLoaded) {
            mInterstitialAd.show(this);
        } else if (toNearTerm) {
            toNearTerm = false;
            Intent term = new Intent(HomeActivity.this, NewTermActivity.class);
            startActivityForResult(term, 101);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses handleIntent for notification taps while running; a tab change applies at the
        // next pager rebuild.
        handleIntent(intent);
    }

    /**
     * Uses two parallel lists, so position n is the nth added fragment and title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }


        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

    }

    @Override
    protected void onPause() {
        AppUtils.isAppInBackground(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes the self-rescheduling blink runnable so it stops touching the icon after
        // destroy.
        blinkHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests data on every resume; the callbacks rebuild the tabs.
        rating.fetchAllStocks();
    }
}
