/*
 * Reads and writes string values in one private shared-preferences file obtained through the
 * application instance. setPreference stores with apply, and getPreference never returns null.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvetix.personalaccountant.App;

public final class PrefsKt {
    public static final String getPreference(String key, String def) {
        String value = App.instance.getSharedPreferences("com.calvetix.personalaccountant.prefs", Context.MODE_PRIVATE).getString(key, def);
        // getString returns def when the key is absent, so a null def comes back as "".
        return value != null ? value : "";
    }

    public static final void setPreference(String key, String text) {
        SharedPreferences sharedPreferences = App.instance.getSharedPreferences("com.calvetix.personalaccountant.prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, text);
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }
}
