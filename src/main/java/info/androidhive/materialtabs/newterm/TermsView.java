/*
 * Receives the loaded terms from TermsPresenter for display.
 */
package info.androidhive.materialtabs.newterm;

import info.androidhive.materialtabs.newterm.model.Term;

import java.util.List;

public interface TermsView {

    void showTerms(List<Term> terms);

}
