package com.calvetix.personalaccountant;

import a.q.b_2;

public final class App extends b_2 {
    public static App c;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stores this instance in the static field c once the application has been created.
        c = this;
    }

}
