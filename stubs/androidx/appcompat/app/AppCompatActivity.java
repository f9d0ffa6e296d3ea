/*
 * Stand-in for androidx.appcompat's AppCompatActivity (served only as an AAR whose resources
 * can't be linked here): a platform Activity whose support action bar is the platform one.
 */
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
