/*
 * Screen that shows the about layout and puts the app name in its title bar.
 */
package com.calvetix.personalaccountant;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the app's name.
 */
public class About extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setTitle(R.string.app_name);
    }
}
