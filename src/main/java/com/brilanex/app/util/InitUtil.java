/*
 * Registers the device's push token with the server and pulls the user's initial counts into the
 * local database. set_count_init acts only when the stored uid is not "new". It starts the token
 * upload on a background thread, then fetches the init JSON through UrlUtil. It waits for that
 * JSON before writing the two counts through DBHelper.
 */
package com.brilanex.app.util;

import android.content.Context;
import android.util.Log;

import com.brilanex.app.R;
import com.brilanex.app.etc.DBHelper;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class InitUtil {

    public static final String TAG = "InitUtil";

    //fcm용...
    public static void sendServerMemberInfo(final Context context) {
        // Runs on its own thread because the blocking OkHttp call would throw if made on the
        // Android main thread.
        // DBHelper 는 호출마다 DB 를 닫으므로 uid 는 이 (호출한) 스레드에서 읽는다
        final String uid = DBHelper.getInstance(context.getApplicationContext()).getCurrentUser().getUid();
        Thread th = new Thread() {
            @Override
            public void run() {
                super.run();
                // getToken returns null when no token has been issued yet, and the thread then
                // ends without registering.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if (refreshedToken == null) {
                    return;
                }

                Log.d(TAG, uid);
                String URL = context.getString(R.string.base_url)+ context.getString(R.string.push_register_url);

                Log.d(TAG, URL);

                OkHttpClient client = new OkHttpClient();
                FormBody body = new FormBody.Builder()
                        .add("token", refreshedToken)
                        .add("uid", uid)
                        .add("os_type", "android")
                        .build();

                Request request = new Request.Builder()
                        .url(URL)
                        .post(body)
                        .build();

                try {
                    // Any HTTP status reaches the body read. The body is only logged, so a
                    // rejected registration shows up in the log and nowhere else.
                    okhttp3.Response response = client.newCall(request).execute();
                    String rst = response.body().string();
                    Log.d(TAG, rst);

                } catch (IOException e) {
                    Log.d(TAG, "error");
                    e.printStackTrace();
                }
            }
        };
        th.start();
    }


    public static void set_count_init(Context context){
        String uid = DBHelper.getInstance(context.getApplicationContext()).getCurrentUser().getUid();
        Log.d(TAG, "uid:"+uid);
        if(!uid.equals("new")){

            //fcm 서버집어넣기....
            Log.d(TAG, "server init");
            sendServerMemberInfo(context);
            try {
                // get() blocks the calling thread until the AsyncTask finishes, so the caller
                // waits for the whole network round trip.
                JSONObject init_obj = new UrlUtil().execute(context.getString(R.string.base_url) + context.getString(R.string.init) + "?uid=" + uid).get();
                Log.d("IntroActivity init_obj:", init_obj.toString());
                if(init_obj != null){
                    // The casts expect plain integers for cnt and apay_rec_count. A missing key
                    // throws JSONException and a non-integer value throws ClassCastException. Both
                    // are caught below, so neither count is updated.
                    Integer free_count = (Integer) init_obj.get("cnt");
                    Integer apay_rec_count = (Integer) init_obj.get("apay_rec_count");
                    DBHelper.getInstance(context.getApplicationContext()).updateFreeRecCount(free_count);
                    DBHelper.getInstance(context.getApplicationContext()).updateApayRecCount(apay_rec_count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }





}
