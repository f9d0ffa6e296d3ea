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

            // Compares the two version names part by part as numbers (1.10.0 is newer than 1.9.0,
            // a missing part counts as 0); if the package lookup fails or a part is not a number,
            // the result is false.
            String[] market = marketVersion.split("\\."), app = appVersion.split("\\.");
            for (int i = 0; i < Math.max(market.length, app.length); i++) {
                int diff = Integer.compare(i < market.length ? Integer.parseInt(market[i].trim()) : 0, i < app.length ? Integer.parseInt(app[i].trim()) : 0);
                if (diff != 0) {
                    return diff > 0;
                }
            }
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }
}
