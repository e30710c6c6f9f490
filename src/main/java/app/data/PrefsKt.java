package app.data;

import android.app.Application;
import android.content.SharedPreferences;

import com.calvetix.personalaccountant.App;

import java.util.Objects;

public final class PrefsKt {
    public static final String getPreference(String key, String def) {
        Application app = App.instance;
        String string = app.getSharedPreferences("com.calvetix.personalaccountant.prefs", 0).getString(key, def);
        return string != null ? string : "";
    }

    public static final void setPreference(String key, String text) {
        Application app = App.instance;
        SharedPreferences sharedPreferences = app.getSharedPreferences("com.calvetix.personalaccountant.prefs", 0);
        Objects.requireNonNull(sharedPreferences);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, text);
        edit.apply();
    }
}
