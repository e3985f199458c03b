/*
 * Shows each Term's text, not its category, as one item_term row. Count and content read the
 * constructor's list directly, so edits show only once the caller notifies the adapter.
 */
package info.androidhive.materialtabs.newterm.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import info.androidhive.materialtabs.newterm.model.Term;

import java.util.List;

/**
 * One row per term of the chosen category. The list is the caller's, read on every bind.
 */
public class TermAdapter extends RecyclerView.Adapter<TermAdapter.TermHolder> {

    private final Activity activity;
    private final List<Term> terms;

    public TermAdapter(Activity activity, List<Term> terms) {
        this.activity = activity;
        // Stored without copying, so the caller keeps ownership of the list.
        this.terms = terms;
    }

    @Override
    public TermHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false keeps the row's layout params and leaves the
        // attaching to RecyclerView.
        return new TermHolder(LayoutInflater.from(activity).inflate(R.layout.item_term, parent, false));
    }

    @Override
    public void onBindViewHolder(TermHolder holder, int position) {
        holder.term.setText(terms.get(position).getTerm());
    }

    @Override
    public int getItemCount() {
        return terms.size();
    }

    static class TermHolder extends RecyclerView.ViewHolder {
        TextView term;

        TermHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binds avoid repeated view searches.
            term = itemView.findViewById(R.id.term);
        }
    }
}
