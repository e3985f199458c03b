/*
 * Binds each Products entry to a quote row. High, low, open and close get coloured labels through
 * Html.fromHtml, and net change is coloured by the sign of the change value. A colour code of "0"
 * or "1" flashes the field red or green for 600 ms and sets the matching entry in
 * QuoteUpdater.products to "2". A row click saves that row's product to the StoreProvider store
 * under the data key and then passes the position to the listener. setProducts swaps the list, and
 * the caller must notify the adapter.
 */
package app.marketview.ui.quotes.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import app.prefs.Prefs;
import app.quotes.feed.ProductsCallback;
import app.quotes.feed.QuoteUpdater;

import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.utills.StoreProvider;
import info.androidhive.materialtabs.utills.StringKeys;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Rows shown; the list is held by reference and replaced only through setProducts.
     */
    private List<Products> products;
    private Activity activity;

    /**
     * Told the position of each clicked row.
     */
    ProductsCallback listener;

    public ProductAdapter(Activity activity, List<Products> products, ProductsCallback listener) {
        this.activity = activity;
        this.products = products;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * The whole bind is wrapped in an IndexOutOfBoundsException catch; if one is thrown, the rest
     * of the recycled row keeps the content it showed before.
     */
    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {


        try {

            // The label colour is fixed and the value is white; a null value is joined in as the
            // text "null".
            String htmlHighLabel = "<font color=#00ADF3>" + "H: " + "</font>";
            String htmlHighStocks = "<font color=#ffffff>" + products.get(position).getHigh() + "</font>";

            String htmlLowLabel = "<font color=#00ADF3>" + "L: " + "</font>";
            String htmlLowStocks = "<font color=#ffffff>" + products.get(position).getLow() + "</font>";

            String htmlOpenLabel = "<font color=#00ADF3>" + "O: " + "</font>";
            String htmlOpenStocks = "<font color=#ffffff>" + products.get(position).getOpen() + "</font>";

            String htmlCloseLabel = "<font color=#00ADF3>" + "C: " + "</font>";
            String htmlCloseStocks = "<font color=#ffffff>" + products.get(position).getClose() + "</font>";


            // The SPANNABLE buffer type keeps the colour spans that fromHtml produced.
            holder.high.setText(Html.fromHtml(htmlHighLabel + htmlHighStocks), TextView.BufferType.SPANNABLE);
            holder.low.setText(Html.fromHtml(htmlLowLabel + htmlLowStocks), TextView.BufferType.SPANNABLE);
            holder.open.setText(Html.fromHtml(htmlOpenLabel + htmlOpenStocks), TextView.BufferType.SPANNABLE);
            holder.close.setText(Html.fromHtml(htmlCloseLabel + htmlCloseStocks), TextView.BufferType.SPANNABLE);
            holder.buy.setText(products.get(position).getBuyPrice());
            holder.sell.setText(products.get(position).getSellPrice());
            holder.scriptName.setText(products.get(position).getSymbol());
            holder.date.setText(products.get(position).getSerExp());
            holder.currentValue.setText(products.get(position).getLastTrade());
            // The sign comes from getChange while the text shows getNetChanges. For example,
            // change "-1.5" gives red text in brackets, and change "2" adds a "+" and turns it
            // green. If getChange is null, the catch leaves the text without "+" and the colour
            // from the row's last bind.
            holder.change.setText("(" + products.get(holder.getAdapterPosition()).getNetChanges() + ")");

            try {
                if (products.get(holder.getAdapterPosition()).getChange().contains("-")) {
                    holder.change.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    holder.change.setText("(+" + products.get(holder.getAdapterPosition()).getNetChanges() + ")");
                    holder.change.setTextColor(activity.getResources().getColor(R.color.green));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // highlight changed fields briefly and mark their color codes as "2" in the shared list
            if (products.get(holder.getAdapterPosition()).getLastTradeColorCode() != null) {
                if (products.get(holder.getAdapterPosition()).getLastTradeColorCode().equals("0")) {
                    holder.currentValue.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
                    int index = QuoteUpdater.findIndex(products.get(holder.getAdapterPosition()).getSymbol(), products.get(holder.getAdapterPosition()).getSerExp());
                    QuoteUpdater.products.get(index).setLastTradeColorCode("2");
                    clearBackgroundDelayed(holder.currentValue);
                } else if (products.get(holder.getAdapterPosition()).getLastTradeColorCode().equals("1")) {
                    holder.currentValue.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
                    int index = QuoteUpdater.findIndex(products.get(holder.getAdapterPosition()).getSymbol(), products.get(holder.getAdapterPosition()).getSerExp());
                    QuoteUpdater.products.get(index).setLastTradeColorCode("2");
                    clearBackgroundDelayed(holder.currentValue);
                }
            }


            if (products.get(holder.getAdapterPosition()).getBuyColorCode() != null) {
                if (products.get(holder.getAdapterPosition()).getBuyColorCode().equals("0")) {
                    holder.buy.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
                    int index = QuoteUpdater.findIndex(products.get(holder.getAdapterPosition()).getSymbol(), products.get(holder.getAdapterPosition()).getSerExp());
                    QuoteUpdater.products.get(index).setBuyColorCode("2");
                    clearBackgroundDelayed(holder.buy);
                } else if (products.get(holder.getAdapterPosition()).getBuyColorCode().equals("1")) {
                    holder.buy.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
                    int index = QuoteUpdater.findIndex(products.get(holder.getAdapterPosition()).getSymbol(), products.get(holder.getAdapterPosition()).getSerExp());
                    QuoteUpdater.products.get(index).setBuyColorCode("2");
                    clearBackgroundDelayed(holder.buy);
                }
            }


            if (products.get(holder.getAdapterPosition()).getSellTradeColorCode() != null) {
                if (products.get(holder.getAdapterPosition()).getSellTradeColorCode().equals("0")) {
                    holder.sell.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
                    int index = QuoteUpdater.findIndex(products.get(holder.getAdapterPosition()).getSymbol(), products.get(holder.getAdapterPosition()).getSerExp());
                    QuoteUpdater.products.get(index).setSellTradeColorCode("2");
                    clearBackgroundDelayed(holder.sell);
                } else if (products.get(holder.getAdapterPosition()).getSellTradeColorCode().equals("1")) {
                    holder.sell.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
                    int index = QuoteUpdater.findIndex(products.get(holder.getAdapterPosition()).getSymbol(), products.get(holder.getAdapterPosition()).getSerExp());
                    QuoteUpdater.products.get(index).setSellTradeColorCode("2");
                    clearBackgroundDelayed(holder.sell);
                }
            }

            // Position is read at click time, not bind time, so a row that moved since binding
            // still opens its current product.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Between a list change and the next layout the row has no position.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    // The product is committed under the data key before the listener is called,
                    // so a handler that reads that key sees this row.
                    Prefs.PrefsEditor editor = StoreProvider.getStore();
                    editor.putObject(StringKeys.getDataKey(), products.get(holder.getAdapterPosition()));
                    editor.commit();
                    listener.showDetailDialog(holder.getAdapterPosition());
                }
            });

        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * Same 600 ms flash clear; it runs on the view it was given, even if that row has been rebound
     * in the meantime.
     */
    public void clearBackgroundDelayed(final TextView view) {

        new Handler().postDelayed(new Runnable()
        { @Override
        public void run()
        { //cleanup code
            view.setBackground(null);
        } }, 600);
    }

    /**
     * Inflated against the parent so its layout params apply, but not attached, because
     * RecyclerView attaches rows itself.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mcx, parent, false);

        return new ProductViewHolder(view);
    }

    /**
     * Only the reference changes; nothing is redrawn until the caller notifies the adapter.
     */
    public void setProducts(List<Products> products) {
        this.products = products;
    }

    /**
     * Looks up the row's views once, so each bind reuses them instead of searching the layout
     * again.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView high, low, open, close, buy, sell, scriptName, date, currentValue, change;

        ProductViewHolder(View itemView) {
            super(itemView);

            high = (TextView) itemView.findViewById(R.id.high);
            low = (TextView) itemView.findViewById(R.id.low);
            open = (TextView) itemView.findViewById(R.id.open);
            close = (TextView) itemView.findViewById(R.id.close);
            buy = (TextView) itemView.findViewById(R.id.buy);
            sell = (TextView) itemView.findViewById(R.id.sell);
            scriptName = (TextView) itemView.findViewById(R.id.scriptname);
            date = (TextView) itemView.findViewById(R.id.date);
            currentValue = (TextView) itemView.findViewById(R.id.currentvalue);
            change = (TextView) itemView.findViewById(R.id.change);
        }

    }

}
