package com.calvetix.personalaccountant;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens screens as the app does (by the intents they start) and reads what a user sees on them.
 */
public final class Screens {
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new IdentityHashMap<>();

    private Screens() {
    }

    /** Starts an activity by its intent and brings it to the resumed state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen that the given one started last, or null when it started none. */
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : open(intent);
    }

    /** Brings a screen back to the front, as when the one above it closes. */
    public static void back(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
    }

    /** Opens the activity that the launcher starts, as named by the manifest. */
    public static Activity launch() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Every text shown on the view and below it; a list shows as one line per row. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The texts of one list row, joined by " | ". */
    public static String row(AdapterView<?> list, int position) {
        Adapter adapter = list.getAdapter();
        View item = adapter.getView(position, null, list);
        return String.join(" | ", texts(item));
    }

    public static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            out.add(row(list, i));
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            out.addAll(rows((AdapterView<?>) view));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The screen's title and everything shown on it, one line each. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Screen: " + activity.getClass().getSimpleName()
                + "\nTitle: " + activity.getTitle() + "\n");
        for (String text : texts(activity.getWindow().getDecorView().findViewById(android.R.id.content))) {
            out.append("  ").append(text).append('\n');
        }
        return out.toString();
    }
}
