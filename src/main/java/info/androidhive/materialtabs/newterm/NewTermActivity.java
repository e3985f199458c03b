/*
 * Shows terms fetched from the network grouped by category: a spinner lists each distinct
 * category, and the list below shows only the terms of the chosen one. onCreate wires the views,
 * loads a banner ad, shows a progress indicator and asks TermsPresenter to load terms. showTerms
 * then fills the spinner, hides the progress and triggers the first category filter through the
 * spinner selection. Tapping either terms label opens a dialog with the terms text.
 */
package info.androidhive.materialtabs.newterm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.marketview.R;

import info.androidhive.materialtabs.newterm.adapter.TermAdapter;
import info.androidhive.materialtabs.newterm.model.Term;
import info.androidhive.materialtabs.utills.AppUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import pl.droidsonroids.gif.GifImageView;

public class NewTermActivity extends AppCompatActivity implements TermsView {

    /**
     * This instance's own toolbar; nothing static keeps it once the screen is closed.
     */
    public Toolbar toolbar;
    public RecyclerView termsRecycler;
    public Spinner termSpinner;
    TextView termsLabel;
    TextView termsButton;
    AdView adView;
    /**
     * Distinct category names in first-seen order, backing the spinner.
     */
    List<String> termNames = new ArrayList<>();
    private TermAdapter adapter;
    boolean termsPending = false;
    private TermsPresenter presenter;
    /**
     * allTerms keeps every loaded term; filteredTerms is the list the adapter holds, so it is only
     * cleared and refilled in place, never reassigned.
     */
    private List<Term> allTerms = new ArrayList<>();
    private List<Term> filteredTerms = new ArrayList<>();
    private GifImageView loader;
    private AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_term);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        presenter = new TermsPresenter(this);
        adView =  findViewById(R.id.adView);
        loader = (GifImageView) findViewById(R.id.loader);
        termSpinner = (Spinner) findViewById(R.id.spnr);
        termsRecycler = (RecyclerView) findViewById(R.id.term_rv);
        termsLabel = (TextView) findViewById(R.id.tvtc);
        termsButton = (TextView) findViewById(R.id.tc);

        termSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps terms whose category equals the chosen name ignoring case; for example
                // choosing "Futures" also keeps terms in category "futures".
                String selected = parent.getItemAtPosition(position).toString();
                filteredTerms.clear();
                for (int i = 0; i < allTerms.size(); i++) {
                    if (selected.equalsIgnoreCase(allTerms.get(i).getCategory())) {
                        filteredTerms.add(allTerms.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The adapter starts on the empty filteredTerms list and shows rows only once a category
        // is selected.
        adapter = new TermAdapter(this, filteredTerms);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        termsRecycler.setLayoutManager(layoutManager);
        termsRecycler.setItemAnimator(new DefaultItemAnimator());
        termsRecycler.setAdapter(adapter);
        // The banner ad request is built and loaded once, as the screen is created.
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        termsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        });
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermsDialog();
            }
        });
        // The progress indicator stays up until showTerms dismisses it.
        AppUtils.showProgress(this, "");
        presenter.loadTerms();
    }

    /**
     * Builds a fresh dialog on each tap; Close just cancels it.
     */
    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.terms_conditions);
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void onDataReady() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void showTerms(List<Term> terms) {
        // Both lists are cleared first, so a second delivery replaces rather than appends.
        termNames.clear();
        allTerms.clear();
        allTerms.addAll(terms);
        for (int i = 0; i < terms.size(); i++) {
            termNames.add(terms.get(i).getCategory());
        }

        //removed duplicates
        Set<String> withoutDuplicates = new LinkedHashSet<>();
        withoutDuplicates.addAll(termNames);
        termNames.clear();
        termNames.addAll(withoutDuplicates);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, termNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter and selecting index 0 lead the spinner to call onItemSelected, which
        // fills filteredTerms for the first category and refreshes the list.
        termSpinner.setAdapter(dataAdapter);
        adapter.notifyDataSetChanged();
        termSpinner.setSelection(0);
        AppUtils.dismissProgress();
        if (termsPending) {
            onDataReady();
        }

    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_OK and an intent carrying no extras.
        Intent result = new Intent();
        setResult(Activity.RESULT_OK, result);
        finish();
    }

}
