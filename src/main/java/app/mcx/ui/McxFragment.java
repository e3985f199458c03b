package app.mcx.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.mcx.ui.adapter.McxAdapter;
import app.prefs.Prefs;
import app.storage.StockDbHelper;

import com.marketview.R;

import info.androidhive.materialtabs.activity.model.ProductResponse;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.AppUtils;
import info.androidhive.materialtabs.utills.StringKeys;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows bookmarked products whose exchange is neither "MCX" nor empty, taken from the cached home
 * response, and redraws them whenever deliver receives a new list.
 */
public class McxFragment extends Fragment implements ProductsListener {

    /**
     * Gates both the feed restart in onResume and the list handling in deliver. It only becomes true in
     * setUserVisibleHint, so lists that arrive before the fragment is first shown are dropped.
     */
    private boolean loaded = false;
    private View rootView;
    private RecyclerView recyclerView;
    private McxAdapter adapter;
    private List<Products> products = new ArrayList<>();
    private List<Products> allProducts = new ArrayList<>();
    ProductResponse response;

    private ProductPriceUpdater priceUpdater;

    private GifImageView loader;
    private StockDbHelper dbHelper;


    private boolean selectedMode = false;
    private int selectedIndex = -1;
    private TextView lastTradeView;

    // The first call with true marks the fragment as loaded and starts the feed.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !loaded) {
            loaded = true;

            onResume();
        }
    }

    // Restarts the price feed once the fragment has been loaded.
    @Override
    public void onResume() {
        super.onResume();
        if(loaded) {
            // priceUpdater is null until onCreateView builds it, so earlier calls do nothing.
            if (priceUpdater != null) {
                priceUpdater.stop();
                priceUpdater.start();
            }
        }
    }

    // Stops the price feed.
    @Override
    public void onPause() {
        super.onPause();

        if(priceUpdater!=null)
            priceUpdater.stop();
    }

    /**
     * Clears the flash background 600 ms later. The Handler binds to the calling thread's looper,
     * so call this on the UI thread.
     */
    public void resetBackground(final TextView textView)
    {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                textView.setBackground(null);
            }
        }, 600);
    }

    /**
     * Code "0" flashes red and "1" flashes green. The matching entry in priceUpdater.products is
     * then set to "2", which neither branch flashes. A null code leaves the view and its text
     * untouched.
     */
    public void updateLastTrade(Products product)
    {
        if(product.getLastTradeColorCode()!=null) {
            if (product.getLastTradeColorCode().equals("0")) {
                lastTradeView.setBackground(getActivity().getResources().getDrawable(R.drawable.red_back));
                priceUpdater.products.get(priceUpdater.indexOfSymbol(product.getSymbol())).setLastTradeColorCode("2");
                resetBackground(lastTradeView);
            } else if (product.getLastTradeColorCode().equals("1")) {
                lastTradeView.setBackground(getActivity().getResources().getDrawable(R.drawable.green_back));
                priceUpdater.products.get(priceUpdater.indexOfSymbol(product.getSymbol())).setLastTradeColorCode("2");
                resetBackground(lastTradeView);
            }

            lastTradeView.setText(product.getLastTrade());
        }
    }
    @Override
    public void deliver(final List<Products> l) {


        try {

            // Lists that arrive while getActivity() returns null or before loaded is set are dropped.
            if (getActivity() != null && loaded) {
                // Swapped before the runnable runs, so the adapter reads whichever list was
                // assigned last.
                this.products = l;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // In selected mode the list is not rebound. Only the allProducts entry at
                        // selectedIndex is refreshed.
                        if(!selectedMode) {

                            adapter.setProducts(products);
                            adapter.notifyDataSetChanged();
                        }

                        else
                        {

                            Products item = allProducts.get(selectedIndex);
                            updateLastTrade(item);
                        }

                        AppUtils.dismissProgress();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The progress indicator is dismissed on failure too, so it is not left showing.
            AppUtils.dismissProgress();
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mcx, container, false);
        priceUpdater = new ProductPriceUpdater(this, getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loader = (GifImageView)rootView.findViewById(R.id.loader);
        dbHelper = new StockDbHelper(getActivity());
        response = Prefs.open(getActivity()).getObject(StringKeys.getHomeKey(), ProductResponse.class);
        // onCreateView can run again on the same fragment instance. Clearing first keeps items
        // from being added twice.
        products.clear();
        for (Products item : response.getData()) {
            if (!item.getExchange().equals("MCX") && !item.getExchange().equals("")) {
                if(dbHelper.getBookmarkStatus(item.getSymbol(), item.getSerExp())) {

                    this.products.add(item);
                }
            }
        }
        // The adapter shares this list instance until deliver assigns a new one.
        adapter = new McxAdapter(getActivity(), products, priceUpdater);
        recyclerView.setAdapter(adapter);

        return rootView;
    }


}
