package com.calvetix.personalaccountant;

import android.app.Application;

public final class App extends Application {
    public static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores this instance in the static field instance once the application has been created.
        instance = this;
    }

}
