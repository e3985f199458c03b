/*
 * Binds a list of market quotes into RecyclerView rows, one row per quote showing high, low, open,
 * close, buy, sell, last trade, symbol, expiry and net change. When a quote carries a colour code
 * of "0" or "1" for last trade, buy or sell, the row briefly flashes that cell red or green. It
 * then writes "2" into the matching entry of the static MarketPresenter.products list, found by
 * symbol and expiry, and clears the background after 600 ms. A row click saves that quote through
 * the StoreProvider store before asking the ProductsCallback to show its detail.
 */
package app.market.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import app.market.presenter.MarketPresenter;
import app.market.presenter.ProductsCallback;
import app.prefs.Prefs.PrefsEditor;
import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.StoreProvider;
import info.androidhive.materialtabs.utills.StringKeys;

import java.util.List;

/**
 * The products list is replaced through updateProducts, and every bind reads it by the holder's
 * adapter position.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductHolder> {
    /**
     * Row data source; getItemCount and every bind read this list, so it must not be null.
     */
    private List<Products> products;

    private Activity activity;
    MarketPresenter cache;
    ProductsCallback listener;

    /**
     * The activity supplies the colour and drawable resources, and the listener receives row
     * clicks.
     */
    public ProductAdapter(Activity activity, List<Products> products, MarketPresenter cache,ProductsCallback listener) {
        this.activity = activity;
        this.products = products;
        this.cache = cache;
        this.listener = listener;
    }




    @Override
    public int getItemCount() {
        // Throws if the list passed in is null; an empty list shows no rows.
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position;
        // onCreateViewHolder ignores the value it receives.
        return position;
    }

    /**
     * Flashes the textview for 600 ms after which the background resets.
     * @param textView the background of which has to be changed
     */
    public void resetBackgroundDelayed(TextView textView) {
        // The Handler binds to the calling thread's looper; binds run on the main thread, so the
        // reset also runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clears the background to none rather than restoring an earlier drawable, so the
                // row layout must not rely on a background set on these views.
                textView.setBackground(null);
            }
        }, 600);
    }

    @Override
    public void onBindViewHolder(final ProductHolder holder, int position) {
        // An IndexOutOfBoundsException, such as a position past the end after the list shrank,
        // skips the rest of this bind and leaves the row showing whatever it held before.
        try {
            // Each OHLC line pairs a coloured label with the value in white; fromHtml turns the
            // font tags into colour spans.
            String request = "<font color=#00ADF3>H: </font><font color=#ffffff>" + products.get(holder.getAdapterPosition()).getHigh() + "</font>";
            String requestLow = "<font color=#00ADF3>L: </font><font color=#ffffff>" + products.get(holder.getAdapterPosition()).getLow() + "</font>";
            String requestOpen = "<font color=#00ADF3>O: </font><font color=#ffffff>" + products.get(holder.getAdapterPosition()).getOpen() + "</font>";
            String requestClose = "<font color=#00ADF3>C: </font><font color=#ffffff>" + products.get(holder.getAdapterPosition()).getClose() + "</font>";

            // SPANNABLE keeps the parsed colour spans editable in the TextView.
            holder.highText.setText(Html.fromHtml(request), TextView.BufferType.SPANNABLE);
            holder.lowText.setText(Html.fromHtml(requestLow), TextView.BufferType.SPANNABLE);
            holder.openText.setText(Html.fromHtml(requestOpen), TextView.BufferType.SPANNABLE);
            holder.closeText.setText(Html.fromHtml(requestClose), TextView.BufferType.SPANNABLE);
            holder.buyText.setText(products.get(holder.getAdapterPosition()).getBuyPrice());
            holder.sellText.setText(products.get(holder.getAdapterPosition()).getSellPrice());

            holder.scriptNameText.setText(products.get(holder.getAdapterPosition()).getSymbol());
            holder.dateText.setText(products.get(holder.getAdapterPosition()).getSerExp());
            holder.currentValueText.setText(products.get(holder.getAdapterPosition()).getLastTrade());
            // Default text without a sign; the branch below adds "+" for non-negative changes.
            holder.changeText.setText("(" + products.get(holder.getAdapterPosition()).getNetChanges() + ")");


            try {
                // The sign is taken from getChange while the number shown comes from
                // getNetChanges. For example, a change of "0.5" and a net change of "1.25" gives
                // "(+1.25)" in green. A null change string throws an NPE that is caught, leaving
                // the unsigned text from above with the previous colour.
                if (products.get(holder.getAdapterPosition()).getChange().contains("-")) {
                    holder.changeText.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    holder.changeText.setText("(" + "+" + products.get(holder.getAdapterPosition()).getNetChanges() + ")");
                    holder.changeText.setTextColor(activity.getResources().getColor(R.color.green));
                }
            } catch (NullPointerException e) {
            }


            /*
            flash the changed values ("0" red, "1" green) and mark the shared entry with "2" so it flashes only once
             */
            if (products.get(holder.getAdapterPosition()).getLastTradeColorCode() != null) {

                // Only "0" (red) and "1" (green) flash; "2" or any other code leaves the
                // background as it is.
                if (products.get(holder.getAdapterPosition()).getLastTradeColorCode()
                        .equals("0")) {
                    holder.currentValueText.setBackground(activity.getResources().getDrawable(R.drawable.red_back));

                    // The flag is cleared on the shared presenter list, located by symbol and
                    // expiry, rather than on this adapter's list entry.
                    MarketPresenter.products.get(MarketPresenter.indexOf(products.get(holder.getAdapterPosition()).getSymbol(),products.get(holder.getAdapterPosition()).getSerExp())).setLastTradeColorCode("2");

                    resetBackgroundDelayed(holder.currentValueText);
                } else if (products.get(holder.getAdapterPosition()).getLastTradeColorCode()
                        .equals("1")) {
                    holder.currentValueText.setBackground(activity.getResources().getDrawable(R.drawable.green_back));

                    MarketPresenter.products.get(MarketPresenter.indexOf(products.get(holder.getAdapterPosition()).getSymbol(),products.get(holder.getAdapterPosition()).getSerExp())).setLastTradeColorCode("2");
                    resetBackgroundDelayed(holder.currentValueText);
                }

            }

            // Same flash-and-mark sequence as the last-trade value, applied to the buy price.
            if (products.get(holder.getAdapterPosition()).getBuyColorCode() != null) {

                if (products.get(holder.getAdapterPosition()).getBuyColorCode().equals("0")) {
                    holder.buyText.setBackground(activity.getResources().getDrawable(R.drawable.red_back));

                    MarketPresenter.products.get(MarketPresenter.indexOf(products.get(holder.getAdapterPosition()).getSymbol(),products.get(holder.getAdapterPosition()).getSerExp())).setBuyColorCode("2");

                    resetBackgroundDelayed(holder.buyText);
                } else if (products.get(holder.getAdapterPosition()).getBuyColorCode().equals("1")) {
                    holder.buyText.setBackground(activity.getResources().getDrawable(R.drawable.green_back));

                    MarketPresenter.products.get(MarketPresenter.indexOf(products.get(holder.getAdapterPosition()).getSymbol(),products.get(holder.getAdapterPosition()).getSerExp())).setBuyColorCode("2");
                    resetBackgroundDelayed(holder.buyText);
                }
            }

            // Same sequence again for the sell price, using the sell trade colour code.
            if (products.get(holder.getAdapterPosition()).getSellTradeColorCode() != null) {

                if (products.get(holder.getAdapterPosition()).getSellTradeColorCode().equals("0")) {
                    holder.sellText.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
                    MarketPresenter.products.get(MarketPresenter.indexOf(products.get(holder.getAdapterPosition()).getSymbol(),products.get(holder.getAdapterPosition()).getSerExp())).setSellTradeColorCode("2");

                    resetBackgroundDelayed(holder.sellText);
                } else if (products.get(holder.getAdapterPosition()).getSellTradeColorCode().equals("1")) {
                    holder.sellText.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
                    MarketPresenter.products.get(MarketPresenter.indexOf(products.get(holder.getAdapterPosition()).getSymbol(),products.get(holder.getAdapterPosition()).getSerExp())).setSellTradeColorCode("2");
                    resetBackgroundDelayed(holder.sellText);
                }
            }


            //setting on click listener

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // The click handler is attached again on every bind, replacing the one from the
                // previous bind.
                @Override
                public void onClick(View v) {
                    // Between a list change and the next layout the row has no position.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    /*-----------------Storing the selected product before showing its detail-------------*/
                    PrefsEditor prefsEditor = StoreProvider.getStore();
                    // The quote is saved and committed before showDetail runs, so the detail
                    // screen can read it from the store under the data key.
                    prefsEditor.putObject(StringKeys.getDataKey(),products.get(holder.getAdapterPosition()));
                    prefsEditor.commit();

                    // holder.getAdapterPosition() is read at click time rather than bind time.
                    listener.showDetail(holder.getAdapterPosition());
                }
            });


        } catch (IndexOutOfBoundsException e) {
        }

    }

    @Override
    public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mcx, parent, false);
        ProductHolder viewHolder = new ProductHolder(convertView);
        return viewHolder;
    }

    /**
     * Only swaps the reference; the caller must trigger a RecyclerView notify call before rows
     * rebind with the new data.
     */
    public void updateProducts(List<Products> products) {
        this.products = products;
    }

    /**
     * Looks up each row view once at creation so binds do not repeat findViewById.
     */
    class ProductHolder extends RecyclerView.ViewHolder {

        /**
         * The four OHLC fields get HTML-styled text; the rest get plain strings.
         */
        TextView highText, lowText, openText, closeText;
        TextView buyText, sellText, scriptNameText;
        TextView dateText, currentValueText, changeText;

        ProductHolder(View itemView) {
            super(itemView);

            highText = itemView.findViewById(R.id.high);
            lowText = itemView.findViewById(R.id.low);
            openText = itemView.findViewById(R.id.open);
            closeText = itemView.findViewById(R.id.close);

            buyText = itemView.findViewById(R.id.buy);
            sellText = itemView.findViewById(R.id.sell);
            scriptNameText = itemView.findViewById(R.id.scriptname);
            dateText = itemView.findViewById(R.id.date);
            currentValueText = itemView.findViewById(R.id.currentvalue);
            changeText = itemView.findViewById(R.id.change);
        }
    }
}
