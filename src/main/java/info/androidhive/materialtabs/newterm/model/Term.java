package info.androidhive.materialtabs.newterm.model;

/**
 * One term from the server: {"category": "...", "term": "..."}.
 */
public class Term {

    private String category;
    private String term;

    public String getCategory() {
        return category;
    }

    public String getTerm() {
        return term;
    }
}
