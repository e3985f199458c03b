/*
 * Binds a list of products to rows showing symbol, exchange and series/expiry with a status
 * checkbox. Ticking or clearing a box reports symbol, series/expiry and "true" or "false" to the
 * EditView, then stores the new state on the product so a later bind shows it.
 */
package info.androidhive.materialtabs.edit.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.edit.EditView;

import java.util.List;

public class EditAdapter extends RecyclerView.Adapter<EditAdapter.ViewHolder> {

    private List<Products> products;
    private Activity activity;
    private EditView listener;

    public EditAdapter(List<Products> products, Activity activity, EditView listener) {
        this.products = products;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public EditAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_edit, parent, false);
        ViewHolder vh = new EditAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(final EditAdapter.ViewHolder holder, int position) {

        holder.name.setText(products.get(holder.getAdapterPosition()).getSymbol());
        holder.exchange.setText(products.get(holder.getAdapterPosition()).getExchange());
        holder.date.setText(products.get(holder.getAdapterPosition()).getSerExp());
        // The box is set before the new listener is attached, so this programmatic change is not
        // reported as a user toggle by that listener.
        if (products.get(holder.getAdapterPosition()).isStatus()) {
            holder.statusBox.setChecked(true);
        } else {
            holder.statusBox.setChecked(false);
        }

        holder.statusBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The status is sent as the text "true" or "false", which EditPresenter passes on
                // unchanged to the store.
                listener.onStatusChanged(
                        products.get(holder.getAdapterPosition()).getSymbol(),
                        products.get(holder.getAdapterPosition()).getSerExp(),
                        String.valueOf(isChecked));
                // Updating the model keeps the box correct if the row is bound again.
                products.get(holder.getAdapterPosition()).setStatus(isChecked);
            }
        });
    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView name, exchange, date;
        CheckBox statusBox;

        public ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.scriptname);
            exchange = (TextView) view.findViewById(R.id.exchange);
            statusBox = (CheckBox) view.findViewById(R.id.status);
            date = (TextView) view.findViewById(R.id.date);
            // Holders are kept out of the recycle pool, so a holder's checkbox listener is not
            // carried over to another product's row.
            setIsRecyclable(false);
        }
    }
}
