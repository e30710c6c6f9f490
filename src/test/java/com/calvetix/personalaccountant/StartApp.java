package com.calvetix.personalaccountant;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import documents.StorageDocumentsProvider;

/**
 * The app's start under Robolectric, its Android host here: launches the manifest's launcher
 * activity, follows the screens it opens by itself and prints the one it reaches. Run it with the
 * README's start command; `mvn verify` does not pick it up as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        StorageDocumentsProvider.register(RuntimeEnvironment.getApplication());
        Activity screen = Screens.launch();
        for (Activity next = Screens.next(screen); next != null; next = Screens.next(screen)) {
            screen = next;
        }
        System.out.println(Screens.describe(screen));
    }
}
