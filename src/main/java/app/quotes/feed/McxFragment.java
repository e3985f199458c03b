/*
 * Shows the bookmarked MCX products from a cached quote response in a list, and in a detail dialog
 * opened through showDetailDialog, refreshing both as a QuoteUpdater reports new data through
 * ProductsCallback. onCreateView reads the cached ProductResponse from Prefs, keeps MCX entries
 * whose bookmark status is true and builds the adapter. The updater starts only once the fragment
 * has first become visible. Each update either refreshes the adapter or, while the dialog is open,
 * rebinds the product at selectedIndex into the dialog's views; onPause stops the updater.
 */
package app.quotes.feed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.marketview.ui.quotes.adapter.ProductAdapter;
import app.prefs.Prefs;
import app.storage.StockDbHelper;

import com.marketview.R;

import info.androidhive.materialtabs.activity.HomeActivity;
import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.StoreProvider;
import info.androidhive.materialtabs.utills.StringKeys;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import pl.droidsonroids.gif.GifImageView;

public class McxFragment extends Fragment implements ProductsCallback {

    private static Handler handler = new Handler();
    public ProductResponse productResponse;
    /**
     * Latest list received; each onProductsUpdated call replaces it wholesale, so selectedIndex
     * points into whichever list arrived last.
     */
    private List<Products> products = new ArrayList<Products>();
    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    private View rootView;
    private GifImageView loadingView;
    /**
     * True while the detail dialog is open; it switches update handling from the adapter to
     * bindProduct.
     */
    private boolean isDetailShown  = false;

    /**
     * Index of the product shown in the detail dialog, or -1 when no dialog is open.
     */
    private int selectedIndex = -1;

    private TextView closeButton = null;
    private Dialog detailDialog = null;
    private TextView expiryText;
    private TextView
            buyPriceText;
    private TextView
            sellPriceText;
    private TextView
            changeText;
    private TextView
            lastTradeText;
    private TextView

            symbolText;
    private TextView
            highText;
    private TextView
            lowText;
    private TextView
            closeText;
    private TextView
            openText;
    private TextView
            netChangeText;
    private TextView
            openInterestText;
    private TextView
            totalBuyText;
    private TextView
            totalSellText;
    private TextView
            volumeText;
    private TextView
            avgPriceText;
    private TextView
            lowerCircuitText;
    private TextView
            upperCircuitText;
    private TextView
            timeText;

    private QuoteUpdater dataLoader;
    /**
     * Set the first time the fragment becomes visible; until then onResume does not start the
     * updater and updates are not applied to the UI.
     */
    private boolean dataLoaded = false;
    private StockDbHelper bookmarkDb;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible transition starts loading; later transitions are left to
        // onResume.
        if (isVisibleToUser) {
            if(!dataLoaded) {
                dataLoaded = true;
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stopping first means every resume begins from a stopped updater; it restarts only if
        // onCreateView found a cached response.
        if(dataLoaded && dataLoader != null) {
            dataLoader.stop();
            if (productResponse != null) {
                dataLoader.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(dataLoader != null)
            dataLoader.stop();
    }

    /**
     * Hides the list and the activity's shared toolbar while the dialog covers the screen.
     */
    void hideContent(){
        recyclerView.setVisibility(View.GONE);
        HomeActivity.toolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears a flash background after 600 ms. The new Handler binds to the calling thread's
     * looper, so this is called from the UI thread, as bindProduct is.
     */
    public void resetBackgroundDelayed(final TextView view){
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                view.setBackground(null);
            }
        },600);
    }

    void showContent(){
        recyclerView.setVisibility(View.VISIBLE);
        HomeActivity.toolbar.setVisibility(View.VISIBLE);
    }

    public void bindProduct(Products product){
        // Color code "0" flashes the field red and "1" green. Either code is then set to "2" on
        // the matching entry in QuoteUpdater.products, so the same change does not flash again on
        // the next bind. Any other value leaves the background alone.
        if(product.getLastTradeColorCode() != null) {
            if (product.getLastTradeColorCode().equals("0")) {
                lastTradeText.setBackground(getActivity().getResources().getDrawable(
                        R.drawable.red_back));
                QuoteUpdater.products.get(QuoteUpdater.findIndex(product.getSymbol(), product.getSerExp())).setLastTradeColorCode("2");
                resetBackgroundDelayed(lastTradeText);

            } else if (product.getLastTradeColorCode().equals("1")) {
                lastTradeText.setBackground(getActivity().getResources().getDrawable(
                        R.drawable.green_back));
                QuoteUpdater.products.get(QuoteUpdater.findIndex(product.getSymbol(), product.getSerExp())).setLastTradeColorCode("2");
                resetBackgroundDelayed(lastTradeText);

            }
            // The last trade text is refreshed only when its color code is non-null.
            lastTradeText.setText(product.getLastTrade());
        }

        if(product.getBuyColorCode() != null)
            if (product.getBuyColorCode().equals("0")) {
                buyPriceText.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.red_back));
                QuoteUpdater.products.get(QuoteUpdater.findIndex(product.getSymbol(), product.getSerExp())).setBuyColorCode("2");
                resetBackgroundDelayed(buyPriceText);

            } else if (product.getBuyColorCode().equals("1")) {
                buyPriceText.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.green_back));
                QuoteUpdater.products.get(QuoteUpdater.findIndex(product.getSymbol(), product.getSerExp())).setBuyColorCode("2");
                resetBackgroundDelayed(buyPriceText);

            }

        if(product.getSellTradeColorCode() != null)
            if (product.getSellTradeColorCode().equals("0")) {
                sellPriceText.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.red_back));
                QuoteUpdater.products.get(QuoteUpdater.findIndex(product.getSymbol(), product.getSerExp())).setSellTradeColorCode("2");
                resetBackgroundDelayed(sellPriceText);

            } else if (product.getSellTradeColorCode().equals("1")) {
                sellPriceText.setBackground(getActivity().getResources()
                        .getDrawable(R.drawable.green_back));
                QuoteUpdater.products.get(QuoteUpdater.findIndex(product.getSymbol(), product.getSerExp())).setSellTradeColorCode("2");
                resetBackgroundDelayed(sellPriceText);

            }

        symbolText.setText(product.getSymbol());
        expiryText.setText(product.getSerExp());
        buyPriceText.setText(product.getBuyPrice());
        sellPriceText.setText(product.getSellPrice());
        highText.setText(product.getHigh());
        lowText.setText(product.getLow());
        openText.setText(product.getOpen());
        closeText.setText(product.getClose());
        netChangeText.setText(product.getNetChanges());
        totalBuyText.setText(product.getTotalBuy());
        totalSellText.setText(product.getTotalSell());
        openInterestText.setText(product.getOpenInterest());
        changeText.setText(product.getChange());

        volumeText.setText(product.getVolume());
        avgPriceText.setText(product.getAvg());

        // Expects dpr as two parts joined by "-": for "4520-4980", low is "4520" and high is
        // "4980". A null dpr, or one with fewer than two parts, throws here, and the catch in
        // onProductsUpdated takes that exception.
        String dpr = product.getDpr();
        StringTokenizer st = new StringTokenizer(dpr, "-");
        String low = st.nextToken();
        String high = st.nextToken();

        lowerCircuitText.setText(low);
        upperCircuitText.setText(high);

    }

    @Override
    public void onProductsUpdated(final List<Products> products) {
        // The list is stored even when dataLoaded is false or the fragment is detached, so later
        // reads use the newest data.
        this.products = products;
        if(dataLoaded && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // With the dialog open, only the selected product is rebound; the adapter
                        // keeps its old list until the dialog closes and another update arrives.
                        if (!isDetailShown) {
                            adapter.setProducts(McxFragment.this.products);
                            adapter.notifyDataSetChanged();
                        }else{
                            Products product = McxFragment.this.products.get(selectedIndex);
                            bindProduct(product);
                        }
                        AppUtils.dismissProgress();
                    } catch (Exception e) {
                        AppUtils.dismissProgress();
                    }
                }
            });
        }
    }

    @Override
    public void showDetailDialog(int index) {
        detailDialog = new Dialog(getActivity());
        detailDialog.setContentView(R.layout.activity_detailview);
        // Not cancelable, so back presses and outside taps do not close it; only the close button
        // resets the shared state.
        detailDialog.setCancelable(false);
        Products products = new Products();
        try {
            detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            products = StoreProvider.getStore().getObject(
                    StringKeys.getDataKey(), Products.class);
        } catch (NullPointerException e) {

        }

        closeButton = (TextView) detailDialog.findViewById(R.id.btnclose);
        symbolText = (TextView) detailDialog.findViewById(R.id.scriptname);
        expiryText = (TextView) detailDialog.findViewById(R.id.servalue);
        lastTradeText = (TextView) detailDialog.findViewById(R.id.ltp);
        buyPriceText = (TextView) detailDialog.findViewById(R.id.buyprice);
        sellPriceText = (TextView) detailDialog.findViewById(R.id.sell);
        highText = (TextView) detailDialog.findViewById(R.id.high);
        lowText = (TextView) detailDialog.findViewById(R.id.low);
        openText = (TextView) detailDialog.findViewById(R.id.open);
        closeText = (TextView) detailDialog.findViewById(R.id.close);
        netChangeText = (TextView) detailDialog.findViewById(R.id.netChange);
        totalBuyText = (TextView) detailDialog.findViewById(R.id.tbq);
        totalSellText = (TextView) detailDialog.findViewById(R.id.tsq);
        openInterestText = (TextView) detailDialog.findViewById(R.id.oeninterest);
        changeText = (TextView) detailDialog.findViewById(R.id.change);
        lowerCircuitText = (TextView) detailDialog.findViewById(R.id.lc);
        upperCircuitText = (TextView) detailDialog.findViewById(R.id.uc);
        volumeText = (TextView) detailDialog.findViewById(R.id.volume);
        avgPriceText = (TextView) detailDialog.findViewById(R.id.avg);
        timeText = (TextView) detailDialog.findViewById(R.id.time);

        symbolText.setText(products.getSymbol());
        expiryText.setText(products.getSerExp());
        lastTradeText.setText(products.getLastTrade());
        buyPriceText.setText(products.getBuyPrice());
        sellPriceText.setText(products.getSellPrice());
        highText.setText(products.getHigh());
        lowText.setText(products.getLow());
        openText.setText(products.getOpen());
        closeText.setText(products.getClose());
        netChangeText.setText(products.getNetChanges());
        totalBuyText.setText(products.getTotalBuy());
        totalSellText.setText(products.getTotalSell());
        openInterestText.setText(products.getOpenInterest());
        changeText.setText(products.getChange());
        volumeText.setText(products.getVolume());
        avgPriceText.setText(products.getAvg());
        // Same low-high split as bindProduct, but a null dpr or one without "-" is caught and
        // leaves the circuit fields as they were.
        try {
            String dpr = products.getDpr();
            String array[] = dpr.split("-");
            String low = array[0];
            String high = array[1];
            lowerCircuitText.setText(low);
            upperCircuitText.setText(high);
        }catch (NullPointerException e){

        }catch (IndexOutOfBoundsException e){

        }

        // Closing restores the list and toolbar and clears selectedIndex and isDetailShown, which
        // returns updates to the adapter.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
                selectedIndex = -1;
                isDetailShown = false;
                detailDialog.dismiss();
            }
        });
        // The state is set here so the next update rebinds the dialog instead of the adapter.
        hideContent();
        selectedIndex = index;
        isDetailShown = true;
        detailDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        try {
            rootView = inflater.inflate(R.layout.fragment_mcx, container, false);
            // The updater gets this fragment as its callback; it is not started here but on first
            // visibility.
            dataLoader = new QuoteUpdater(this,getActivity());
            loadingView = (GifImageView) rootView.findViewById(R.id.loader);
            bookmarkDb = new StockDbHelper(getActivity());
            recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    recyclerView.canScrollVertically(1);
                }
            });
            // The cached response saved under the home key is the starting data. With none cached,
            // no adapter is created and onResume never starts the updater.
            productResponse = Prefs.open(getActivity()).getObject(
                    StringKeys.getHomeKey(), ProductResponse.class);
            // Cleared so a recreated view does not append to products kept from an earlier one.
            products.clear();

            if(productResponse != null)
            {
                for (Products product : productResponse.getData()) {
                    // getBookmarkStatus returns true when no bookmark row exists, so MCX products
                    // without a row are kept too; only a stored status other than "true" excludes
                    // one.
                    if (product.getExchange().equals("MCX") && bookmarkDb.getBookmarkStatus(product.getSymbol(), product.getSerExp()))
                        products.add(product);

                }

                adapter = new ProductAdapter(getActivity(), products,McxFragment.this);
                recyclerView.setAdapter(adapter);
            }

        } catch (NullPointerException e) {
            // A NullPointerException, such as a cached product with no exchange, leaves the view
            // partly set up, and it is still returned.
            e.printStackTrace();
        }

        return rootView;
    }




}
