/*
 * Shows the notifications read from StockDbHelper in a vertical RecyclerView, and each row holds a
 * title, a description and a date. The activity keeps its own items list, which the anonymous
 * adapter reads on every bind. showNotifications refills that list from the database and notifies
 * the adapter. It runs once at start and again after the clear button calls clearNotifications.
 */
package info.androidhive.materialtabs.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import app.storage.StockDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved notifications, newest first; Clear deletes them all.
 */
public class NotificationActivity extends AppCompatActivity {

    private StockDbHelper database;
    private final List<NotificationItem> items = new ArrayList<>();
    /**
     * Reads items through the enclosing activity, so a refresh needs no new adapter, only a notify
     * call.
     */
    private final RecyclerView.Adapter<NotificationHolder> adapter = new RecyclerView.Adapter<NotificationHolder>() {
        @Override
        public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotificationHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notification, parent, false));
        }

        @Override
        public void onBindViewHolder(NotificationHolder holder, int position) {
            holder.title.setText(items.get(position).getTitle());
            holder.description.setText(items.get(position).getDescription());
            holder.date.setText(items.get(position).getDate());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Created before the clear listener and the first showNotifications, and both of them use
        // it.
        database = new StockDbHelper(this);
        RecyclerView list = findViewById(R.id.notifications);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reload follows rather than items.clear(), so the list shows whatever the
                // database still returns.
                database.clearNotifications();
                showNotifications();
            }
        });
        showNotifications();
    }

    private void showNotifications() {
        // Clearing first keeps rows from being duplicated when this runs again after Clear.
        items.clear();
        items.addAll(database.getNotifications());
        // Rebinds every visible row, since the whole list may have changed.
        adapter.notifyDataSetChanged();
    }

    static class NotificationHolder extends RecyclerView.ViewHolder {
        TextView title, description, date;

        NotificationHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
        }
    }
}
