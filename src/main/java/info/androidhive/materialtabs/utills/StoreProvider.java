package info.androidhive.materialtabs.utills;

import app.prefs.Prefs;

/**
 * The app's preferences for classes that have no context of their own.
 */
public class StoreProvider {

    public static Prefs.PrefsEditor getStore() {
        return Prefs.open(MyApplication.getAppContext());
    }
}
