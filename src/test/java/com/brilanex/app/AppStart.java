package com.brilanex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilanex.app.activity.IntroActivity;
import com.brilanex.app.activity.MainActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not part of the test run): `mvn -B test -Dtest=AppStart` starts the app as Android
 * does, IntroActivity through the splash to MainActivity, with the backend stand-in, and prints
 * where it went.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void start() {
        Intent next = launchIntro();
        if (next == null) {
            System.out.println("activity: " + IntroActivity.class.getName() + " (no next screen)");
            return;
        }
        MainActivity main = startMain(next);
        System.out.println("activity: " + main.getClass().getName());
        System.out.println("webview:  " + shadowOf(MainActivity.mainWebview).getLastLoadedUrl());
        System.out.println("uid:      " + db().getCurrentUser().getUid());
    }
}
