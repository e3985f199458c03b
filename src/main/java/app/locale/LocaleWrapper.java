package app.locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives a screen a base context whose resources use the device's current locale.
 */
public class LocaleWrapper {

    public static ContextWrapper wrap(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        return new ContextWrapper(context.createConfigurationContext(configuration));
    }
}
