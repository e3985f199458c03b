/*
 * Shows each product in a list as one item_mcx row, with its symbol, expiry, last trade, bracketed
 * net change and coloured high, low, open and close labels. The same adapter also passes on price
 * ticks from its ProductPriceUpdater: when a product carries colour code "0" or "1" for last
 * trade, buy or sell, the matching cell turns red or green for 600 ms. The entry for that symbol
 * in the feed's products list is then set to "2", so binding that entry again does not flash a
 * second time.
 */
package app.mcx.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.mcx.ui.ProductPriceUpdater;

import com.marketview.R;

import info.androidhive.materialtabs.activity.model.Products;

import java.util.List;

public class McxAdapter extends RecyclerView.Adapter<McxAdapter.ProductViewHolder>
{
    /**
     * Used only to look up and mark entries in feed.products after a flash. The rows themselves
     * are drawn from products.
     */
    ProductPriceUpdater feed;
    private  List<Products> products;

    private Activity activity;
    /**
     * The list is kept by reference, not copied, so changes the caller makes to it appear after
     * the next notify call.
     */
    public McxAdapter(Activity activity, List<Products> products, ProductPriceUpdater feed)
    {
        this.activity = activity;
        this.products = products;
        this.feed = feed;
    }
    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * The Handler posts to the calling thread's looper. If the view is recycled within the 600 ms,
     * its background is still cleared.
     */
    public void resetBackground(final TextView textView)
    {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                textView.setBackground(null);
            }
        }, 600);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position)
    {
        // Any NullPointerException or IndexOutOfBoundsException in the body is swallowed, so a
        // failing row keeps whatever was already set on it before the failure.
        try {
            // Label and value colours are fixed in the HTML. Because of string concatenation, a
            // null value shows up as the text "null".
            String hText = "<font color=#00ADF3>H: </font><font color=#ffffff>"+products.get(position).getHigh()+"</font>";
            String lText = "<font color=#00ADF3>L: </font><font color=#ffffff>"+products.get(position).getLow()+"</font>";
            String oText = "<font color=#00ADF3>O: </font><font color=#ffffff>"+products.get(position).getOpen()+"</font>";
            String cText = "<font color=#00ADF3>C: </font><font color=#ffffff>"+products.get(position).getClose()+"</font>";

            // The buy and sell buttons are hidden on every bind, so no row can be tapped to trade.
            holder.buyButton.setVisibility(View.GONE);
            holder.sellButton.setVisibility(View.GONE);

            holder.high.setText(Html.fromHtml(hText), TextView.BufferType.SPANNABLE);
            holder.low.setText(Html.fromHtml(lText), TextView.BufferType.SPANNABLE);
            holder.open.setText(Html.fromHtml(oText), TextView.BufferType.SPANNABLE);
            holder.close.setText(Html.fromHtml(cText), TextView.BufferType.SPANNABLE);

            holder.buy.setText(products.get(position).getBuyPrice());
            holder.sell.setText(products.get(position).getSellPrice());

            holder.scriptName.setText(products.get(position).getSymbol());
            holder.date.setText(products.get(position).getSerExp());

            holder.currentValue.setText(products.get(position).getLastTrade());
            holder.change.setText("("+products.get(position).getNetChanges()+")");

            // Buy and sell receive text above but are hidden here. Their flash branches below
            // still change their backgrounds.
            holder.sell.setVisibility(View.GONE);
            holder.buy.setVisibility(View.GONE);
            // Any net change containing "+" is green. Everything else, including an empty string
            // or none, is red.
            if(products.get(position).getNetChanges() != null && products.get(position).getNetChanges().contains("+"))
            {
                holder.change.setTextColor(activity.getResources().getColor(R.color.green));
            }
            else
            {
                holder.change.setTextColor(activity.getResources().getColor(R.color.red));
            }

            // For example, with code "1" the cell turns green, the feed's entry for the same
            // symbol becomes "2", and the background clears 600 ms later. Any other non-null code
            // leaves the cell as it is.
            if(products.get(position).getLastTradeColorCode()!=null)
            {
                if(products.get(position).getLastTradeColorCode().equals("0")) {
                    holder.currentValue.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
                    feed.products.get(feed.indexOfSymbol(products.get(position).getSymbol())).setLastTradeColorCode("2");
                    resetBackground(holder.currentValue);
                }
                else if(products.get(position).getLastTradeColorCode().equals("1")) {
                    holder.currentValue.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
                    feed.products.get(feed.indexOfSymbol(products.get(position).getSymbol())).setLastTradeColorCode("2");
                    resetBackground(holder.currentValue);
                }
            }

            if(products.get(position).getBuyColorCode()!=null)
            {
                if(products.get(position).getBuyColorCode().equals("0")) {
                    holder.buy.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
                    feed.products.get(feed.indexOfSymbol(products.get(position).getSymbol())).setBuyColorCode("2");
                    resetBackground(holder.buy);
                }
                else if(products.get(position).getBuyColorCode().equals("1")) {
                    holder.buy.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
                    feed.products.get(feed.indexOfSymbol(products.get(position).getSymbol())).setBuyColorCode("2");
                    resetBackground(holder.buy);
                }
            }

            // A sell code other than "0" or "1" returns early. This skips only the reset, because
            // this is the last step of the bind.
            if(products.get(position).getSellTradeColorCode()!=null)
            {
                if(products.get(position).getSellTradeColorCode().equals("0")) {
                    holder.sell.setBackground(activity.getResources().getDrawable(R.drawable.red_back));
                    feed.products.get(feed.indexOfSymbol(products.get(position).getSymbol())).setSellTradeColorCode("2");
                }
                else if(products.get(position).getSellTradeColorCode().equals("1")) {
                    holder.sell.setBackground(activity.getResources().getDrawable(R.drawable.green_back));
                    feed.products.get(feed.indexOfSymbol(products.get(position).getSymbol())).setSellTradeColorCode("2");
                }
                else
                    return;
                resetBackground(holder.sell);
            }

        }
        catch (NullPointerException | IndexOutOfBoundsException e)
        {
        }
    }

    @Override
    public McxAdapter.ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mcx, parent, false);
       return new ProductViewHolder(view);
    }

    /**
     * Only the reference is swapped, with no notify call. McxFragment.deliver calls
     * notifyDataSetChanged straight after this.
     */
    public void setProducts(List<Products> products)
    {
        this.products = products;
    }

    /**
     * The views are looked up once per holder, and RecyclerView reuses them across positions.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder
    {
        TextView buy, sell, scriptName, date, currentValue, change;
        TextView high, low, open, close , buyButton, sellButton;
        ProductViewHolder(View itemView) {
            super(itemView);
            high = (TextView) itemView.findViewById(R.id.high);
            low = (TextView) itemView.findViewById(R.id.low);
            open = (TextView) itemView.findViewById(R.id.open);
            close = (TextView) itemView.findViewById(R.id.close);
            buy = (TextView)itemView.findViewById(R.id.buy);
            sell = (TextView)itemView.findViewById(R.id.sell);
            scriptName = (TextView)itemView. findViewById(R.id.scriptname);
            date = (TextView)itemView. findViewById(R.id.date);
            currentValue = (TextView)itemView. findViewById(R.id.currentvalue);
            change = (TextView)itemView. findViewById(R.id.change);
            buyButton = (TextView)itemView.findViewById(R.id.b);
            sellButton = (TextView)itemView.findViewById(R.id.s);
        }
    }


}
