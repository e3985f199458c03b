/*
 * Shows the bookmarked instruments of one exchange tab in a searchable list, where each row's
 * checkbox can be toggled. onCreate wires the views, builds an EditPresenter and asks it to load
 * the tab named by the "screen" extra. The presenter calls back showProducts, which replaces the
 * list adapter. Search typing and checkbox changes both go back to the presenter.
 */
package info.androidhive.materialtabs.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.marketview.R;

import app.locale.LocaleWrapper;

import info.androidhive.materialtabs.activity.model.Products;
import info.androidhive.materialtabs.edit.adapter.EditAdapter;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class EditActivity extends AppCompatActivity implements EditView {


    /**
     * This instance's own toolbar; nothing static keeps it once the screen is closed.
     */
    public Toolbar toolbar;
    private EditAdapter adapter;
    private EditPresenter presenter;
    private GifImageView loader;
    private RecyclerView recyclerView;
    private EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loader =  findViewById(R.id.loader);
        searchField =  findViewById(R.id.etsearch);
        recyclerView =  findViewById(R.id.main_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed twice: as the EditView for callbacks and as the Activity the
        // presenter uses for storage and preferences.
        presenter = new EditPresenter(this, this);
        // The "screen" extra picks the exchange: 0 is MCX, 1 is NCDEX and anything else is INTL; a
        // missing extra counts as 0.
        int position = getIntent().getIntExtra("screen", 0);
        presenter.loadScreen(position);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters the full loaded list again, so deleting characters brings
                // rows back.
                presenter.filterProducts(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Emptying the field fires onTextChanged with an empty string, which matches every row and
     * restores the full list.
     */
    public void clearEditText(View v) {
        if(searchField != null)
        searchField.setText("");
    }

    @Override
    public void showProducts(List<Products> products) {
        // A new adapter is built on every call, so each filter result replaces the previous list
        // wholesale.
        adapter = new EditAdapter(products, this, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStatusChanged(String instrument, String month, String status) {
        presenter.updateStatus(instrument, month, status);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


}
