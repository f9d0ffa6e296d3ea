package com.brilanex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brilanex.app.activity.IntroActivity;
import com.brilanex.app.activity.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(intro).getNextStartedActivity();
        if (next == null) {
            System.out.println("activity: " + intro.getClass().getName() + " (no next screen)");
            return;
        }
        MainActivity main = startMain(next);
        System.out.println("activity: " + main.getClass().getName());
        System.out.println("webview:  " + shadowOf(MainActivity.mainWebview).getLastLoadedUrl());
        System.out.println("uid:      " + db().getCurrentUser().getUid());
    }
}
