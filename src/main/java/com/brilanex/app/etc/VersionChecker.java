package com.brilanex.app.etc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.brilanex.app.R;

/**
 * Runs the check off the main thread; the Boolean result is true only when an update is needed.
 */
public class VersionChecker extends AsyncTask<Context, Void, Boolean> {
    //doInBackground == 백그라운드 동작시키기
    //params == 넘겨줄 변수

    @Override
    protected Boolean doInBackground(Context... context) {
        // Only the first Context passed to execute() is used, and its application context is
        // taken.
        return isNeedUpdate(context[0].getApplicationContext());
    }

    private Boolean isNeedUpdate(Context context) {
        try {
            String needVersion = context.getString(R.string.current_version);
            String marketVersion = MarketVersionChecker.getMarketVersion(context.getPackageName(), needVersion);
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = pInfo.versionName;

            // Compares the two version names as plain strings; if the package lookup fails, the
            // result is false.
            if (marketVersion.compareTo(appVersion) > 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
