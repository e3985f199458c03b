/*
 * Shows the bookmarked NCDEX products in a list, keeps them live through MarketPresenter, and
 * opens a detail dialog for one product. onCreateView creates the presenter. It then reads a saved
 * ProductResponse from Prefs and keeps only NCDEX entries that StockDbHelper reports as
 * bookmarked. The presenter runs only once the fragment has been shown to the user, and it is
 * stopped on pause. Each list it delivers to onProductsLoaded goes to the adapter, or, while the
 * dialog is open, to the dialog's fields through updateViews. Highlighting a changed price also
 * writes "2" into that field's colour code in the static MarketPresenter.products list.
 */
package app.market.presenter;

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

import com.marketview.R;

import app.market.adapter.ProductAdapter;
import app.prefs.Prefs;
import app.storage.StockDbHelper;

import info.androidhive.materialtabs.activity.HomeActivity;
import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.StoreProvider;
import info.androidhive.materialtabs.utills.StringKeys;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class MarketFragment extends Fragment implements ProductsCallback {

    private RecyclerView recyclerView;
    private ProductAdapter adapter;
    /**
     * Read from Prefs in onCreateView; its getData() list is filtered into products.
     */
    ProductResponse productResponse;
    private GifImageView loader;
    private StockDbHelper database;
    /**
     * List given to the adapter; onProductsLoaded replaces it with each list the presenter
     * delivers, without copying it.
     */
    private List<Products> products = new ArrayList<>();
    private View rootView;
    private Dialog dialog;
    /**
     * Views inside the detail dialog, looked up again by each showDetail call; updateViews writes
     * into them, so it can only run after showDetail has set them.
     */
    private TextView closeButton,scriptName,expiry,ltp,buyPrice,sellPrice,high,low,open,close,netChange,totalBuy,totalSell,openInterest,change,lowerCircuit, upperCircuit, volume, average, time;
    private List<Products> productsList = new ArrayList<>();
    private MarketPresenter presenter;
    /**
     * visible turns true the first time the fragment is shown to the user and is never reset here;
     * detailShown is true while the dialog is open and picks where new data goes.
     */
    private boolean visible = false, detailShown = false;
    /**
     * Position passed to showDetail and used to index each newly delivered list; -1 when no dialog
     * is open.
     */
    private int selectedPosition = -1;

    /**
     * Only the first visible hint does anything: it sets visible and calls onResume directly, so
     * the presenter starts even if the fragment was resumed earlier while hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !visible) {
            visible = true;
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visible) {

            // presenter is null until onCreateView has run; otherwise it is stopped and then
            // started again.
            if (presenter != null) {
                presenter.stop();
                presenter.start();
            }
        }
    }

    /**
     * Stops the presenter whatever visible is, so no deliveries are asked for while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null)
            presenter.stop();
    }

    /**
     * The list is GONE while the toolbar is only INVISIBLE, so the toolbar still takes its space
     * in the layout.
     */
    void hideList() {
        recyclerView.setVisibility(View.GONE);
        HomeActivity.toolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called on a thread that
     * has one, as the UI thread does; after 600 ms it removes the red or green flash.
     */
    public void clearBackgroundDelayed(final TextView view) {

        new Handler().postDelayed(new Runnable()
        { @Override
        public void run()
        { //cleanup code
            view.setBackground(null);
        } }, 600);
    }

    void showList() {
        recyclerView.setVisibility(View.VISIBLE);
        HomeActivity.toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Code "0" flashes the field red and "1" flashes it green, each for 600 ms; any other value,
     * including "2", leaves the background as it is.
     */
    public void updateViews(Products products) {

        // highlight changed fields briefly and mark their color codes as "2" in the shared list
        if (products.getLastTradeColorCode() != null) {
            if (products.getLastTradeColorCode().equals("0")) {
                ltp.setBackground(getActivity().getResources().getDrawable(R.drawable.red_back));
                // The shared entry is found by symbol and series/expiry and may not be the same
                // object as the argument.
                int index = MarketPresenter.indexOf(products.getSymbol(), products.getSerExp());
                MarketPresenter.products.get(index).setLastTradeColorCode("2");
                clearBackgroundDelayed(ltp);
            } else if (products.getLastTradeColorCode().equals("1")) {
                ltp.setBackground(getActivity().getResources().getDrawable(R.drawable.green_back));
                int index = MarketPresenter.indexOf(products.getSymbol(), products.getSerExp());
                MarketPresenter.products.get(index).setLastTradeColorCode("2");
                clearBackgroundDelayed(ltp);
            }

            // Last trade text only changes when a colour code is present; otherwise the last value
            // shown stays.
            ltp.setText(products.getLastTrade());
        }


        if (products.getBuyColorCode() != null) {
            if (products.getBuyColorCode().equals("0")) {
                buyPrice.setBackground(getActivity().getResources().getDrawable(R.drawable.red_back));
                int index = MarketPresenter.indexOf(products.getSymbol(), products.getSerExp());
                MarketPresenter.products.get(index).setBuyColorCode("2");
               clearBackgroundDelayed(buyPrice);
            } else if (products.getBuyColorCode().equals("1")) {
                buyPrice.setBackground(getActivity().getResources().getDrawable(R.drawable.green_back));
                int index = MarketPresenter.indexOf(products.getSymbol(), products.getSerExp());
                MarketPresenter.products.get(index).setBuyColorCode("2");
               clearBackgroundDelayed(buyPrice);
            }
        }


        if (products.getSellTradeColorCode() != null) {
            if (products.getSellTradeColorCode().equals("0")) {
                 sellPrice.setBackground(getActivity().getResources().getDrawable(R.drawable.red_back));
                int index = MarketPresenter.indexOf(products.getSymbol(), products.getSerExp());
                MarketPresenter.products.get(index).setSellTradeColorCode("2");
                clearBackgroundDelayed(sellPrice);
            } else if (products.getSellTradeColorCode().equals("1")) {
                 sellPrice.setBackground(getActivity().getResources().getDrawable(R.drawable.green_back));
                int index = MarketPresenter.indexOf(products.getSymbol(), products.getSerExp());
                MarketPresenter.products.get(index).setSellTradeColorCode("2");
                clearBackgroundDelayed(sellPrice);
            }
        }


         // These fields are overwritten on every update; the circuit limits are only set once in
         // showDetail.
         scriptName.setText( products.getSymbol());
         expiry.setText(products.getSerExp());
         buyPrice.setText(products.getBuyPrice());
         sellPrice.setText(products.getSellPrice());
         high.setText(products.getHigh());
         low.setText( products.getLow());
         open.setText(products.getOpen());
         close.setText(products.getClose());
         netChange.setText( products.getNetChanges());
         totalBuy.setText(products.getTotalBuy() );
         totalSell.setText( products.getTotalSell());
        openInterest.setText( products.getOpenInterest());
        change.setText(products.getChange());
        volume.setText(products.getVolume() );
        average.setText(products.getAvg());
    }

    /**
     * Data can arrive off the UI thread, so the views are touched inside runOnUiThread. If
     * getActivity() is null after detach, the NullPointerException is caught here and the progress
     * indicator is still dismissed.
     */
    @Override
    public void onProductsLoaded(List<Products> products) {
        try {

            if (visible) {
                // The runnable reads this field when it runs, so a later delivery made before it
                // runs is the one shown.
                this.products = products;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!detailShown) {
                            adapter.updateProducts(MarketFragment.this.products);
                            adapter.notifyDataSetChanged();
                        } else {
                            // detailShown being true means showDetail has set selectedPosition;
                            // the new list must keep rows in the same order for this index to
                            // match the product.
                            Products products = MarketFragment.this.products.get(selectedPosition);
                            updateViews(products);
                        }

                        // Dismissed on both paths, after the adapter refresh or the dialog update.
                        AppUtils.dismissProgress();
                    }
                });

            }

        }catch (Exception e){
            e.printStackTrace();
            AppUtils.dismissProgress();
        }
    }

    /**
     * Builds a dialog that the back key can't cancel, so only the close button ends it and
     * restores the list.
     */
    @Override
    public void showDetail(int position) {

        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.activity_detailview);
        dialog.setCancelable(false);

        // Fallback kept when the store lookup below throws, so the fields get whatever an empty
        // Products returns.
        Products product = new Products();

        try {

            // A transparent window background, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Reads the product saved under the data key, not the one at position.
            product = StoreProvider.getStore().getObject(StringKeys.getDataKey(), Products.class);

        } catch (NullPointerException e) {

        }

        closeButton = (TextView) dialog.findViewById(R.id.btnclose);
        scriptName = (TextView) dialog.findViewById(R.id.scriptname);
        expiry = (TextView) dialog.findViewById(R.id.servalue);
        ltp = (TextView) dialog.findViewById(R.id.ltp);
        buyPrice = (TextView) dialog.findViewById(R.id.buyprice);
        sellPrice = (TextView) dialog.findViewById(R.id.sell);
        high = (TextView) dialog.findViewById(R.id.high);
        low = (TextView) dialog.findViewById(R.id.low);
        open = (TextView) dialog.findViewById(R.id.open);
        close = (TextView) dialog.findViewById(R.id.close);
        netChange = (TextView) dialog.findViewById(R.id.netChange);
        totalBuy = (TextView) dialog.findViewById(R.id.tbq);
        totalSell = (TextView) dialog.findViewById(R.id.tsq);
        openInterest = (TextView) dialog.findViewById(R.id.oeninterest);
        change = (TextView) dialog.findViewById(R.id.change);
        lowerCircuit = (TextView) dialog.findViewById(R.id.lc);
        upperCircuit = (TextView) dialog.findViewById(R.id.uc);
        volume = (TextView) dialog.findViewById(R.id.volume);
        average = (TextView) dialog.findViewById(R.id.avg);
        time = (TextView) dialog.findViewById(R.id.time);


        scriptName.setText(product.getSymbol());
        expiry.setText(product.getSerExp());
        ltp.setText(product.getLastTrade());
        buyPrice.setText(product.getBuyPrice());
        sellPrice.setText(product.getSellPrice());
        high.setText(product.getHigh());
        low.setText(product.getLow());
        open.setText(product.getOpen());
        close.setText(product.getClose());
        netChange.setText(product.getNetChanges());
        totalBuy.setText(product.getTotalBuy());
        totalSell.setText(product.getTotalSell());
        openInterest.setText(product.getOpenInterest());
        change.setText(product.getChange());
        volume.setText(product.getVolume());
        average.setText(product.getAvg());

        try {
            // The range is split on "-", for example "100-120" gives lower "100" and upper "120".
            // A null range or one without a dash is caught, and both circuit fields keep their
            // layout text.
            String string = product.getDpr();
            String[] parts = string.split("-");
            String lc = parts[0];
            String uc = parts[1];

            lowerCircuit.setText(lc);
            upperCircuit.setText(uc);

        }catch (NullPointerException e){

        }catch (IndexOutOfBoundsException e){

        }

        // Puts the list back and clears the selection, so the next delivery goes to the adapter
        // again.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showList();
                selectedPosition = -1;
                detailShown = false;
                dialog.dismiss();
            }
        });

        // The list is hidden and the state set before show, so from this point deliveries update
        // the dialog.
        hideList();

        selectedPosition = position;

        detailShown = true;

        dialog.show();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mcx, container, false);
        presenter = new MarketPresenter(this,getActivity());

        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loader = (GifImageView) rootView.findViewById(R.id.loader);
        database = new StockDbHelper(getActivity());
        // If nothing is stored under the NCDEX key this is null; the loop below then throws and
        // the list stays empty.
        productResponse = Prefs.open(getActivity()).getObject(StringKeys.getNcdexKey(), ProductResponse.class);

        // onCreateView can run again for a new view, so the list is rebuilt rather than added to.
        products.clear();
        try {
            for (Products product : productResponse.getData()) {
                // A null exchange throws here and the catch ends the loop, keeping only matches
                // found before it.
                if (product.getExchange().equals("NCDEX") && database.getBookmarkStatus(product.getSymbol(), product.getSerExp())) {
                    products.add(product);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The adapter shares this list instance with the fragment.
        adapter = new ProductAdapter(getActivity(), products, presenter, this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }
}
