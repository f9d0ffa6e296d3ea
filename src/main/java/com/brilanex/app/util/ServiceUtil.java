/*
 * Binds MainActivity to the playback and recording services, and forwards player commands to
 * whichever PlayService instance is bound. init, init_start and play bind on first use and start
 * playback once the connection arrives; later calls reuse the stored instance. startRecord binds
 * RecoderService on every call and passes its start and stop events into the page's JavaScript.
 * The volume, stop, replay and pause forwarders do nothing while no player is bound.
 */
package com.brilanex.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.webkit.WebView;

import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.etc.DBHelper;
import com.brilanex.app.service.PlayService;
import com.brilanex.app.service.RecoderService;
import com.brilanex.app.vo.RecFile;
import com.brilanex.app.vo.UserInit;

import java.util.ArrayList;
import java.util.List;

/**
 * These fields are null until onServiceConnected runs, and become null again after
 * onServiceDisconnected; playService also when PlayService is destroyed.
 */
public class ServiceUtil {

    public static RecoderService recoderService;
    public static PlayService playService;

    public static void init(final MainActivity context){

        // With no bound player this binds and starts playback in the connection callback. Once one
        // is bound, init stops playback instead, so a second call after binding stops what the
        // first started.
        if(playService == null) {

            PlayService.ICallback mCallback = new PlayService.ICallback() {
                @Override
                public void recvData() {

                }
            };


            ServiceConnection mConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    playService = ((PlayService.PlayBinder) service).getService();
                    playService.registerCallback(mCallback);
                    // onServiceConnected runs on the main thread after bindService returns, so
                    // playService stays null until this point.
                    UserInit userInit = DBHelper.getInstance(context).getCurrentUser();
                    // This is the same query init_start uses, so both paths start playback with
                    // the same list.
                    List<RecFile> files = DBHelper.getInstance(context.getApplicationContext()).selectRecFiles("0", 1, "no");
                    playService.startPlay(files, userInit);
                }

                public void onServiceDisconnected(ComponentName className) {
                    playService = null;
                }
            };

            Intent intent = new Intent(context, PlayService.class);
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }else{
            playService.stopPlay();
        }

    }

    public static void init_start(final MainActivity context){
        // While a bind started by init is still pending, playService is null, so a call here binds
        // again with a new connection.
        if(playService == null){
            init(context);
        }else{
            UserInit userInit = DBHelper.getInstance(context).getCurrentUser();
            List<RecFile> files = DBHelper.getInstance(context.getApplicationContext()).selectRecFiles("0", 1, "no");
            playService.startPlay(files, userInit);
        }
    }

    public static void startRecord(final WebView myWebView, final MainActivity context){
        startRecord(myWebView, context, null);
    }

    public static void startRecord(final WebView myWebView, final MainActivity context, String _pre_idx){
        RecoderService.ICallback mCallback = new RecoderService.ICallback() {
            @Override
            public void startRecCallback() {
                // Tells the page that recording has begun by calling its start_record function.
                myWebView.loadUrl("javascript:start_record()");
            }

            @Override
            public void stopRecCallback(final Integer recidx) {
                Integer recIdx = recidx;
                // A null index reaches the page as 0, so set_rec_stop always receives a number.
                if(recIdx == null) recIdx = 0;
                myWebView.loadUrl("javascript:set_rec_stop("+recIdx+")");
                Log.d("ServiceUtil", "stopRecCallback pre_idx"+_pre_idx);
            }

            @Override
            public void recvData() {

            }
        };

        ServiceConnection mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) {
                recoderService = ((RecoderService.RecoderBinder) service).getService();
                recoderService.registerCallback(mCallback);
                // Recording starts only after the bind connects, so startRec runs once for each
                // connection this method creates.
                recoderService.startRec();
            }
            public void onServiceDisconnected(ComponentName className) {
                recoderService = null;
            }
        };

        Intent intent = new Intent(context, RecoderService.class);
        // Each call creates its own callback and connection, so every call starts a separate bind.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public static void play(final WebView myWebView, final MainActivity context, final Integer idx){
        final RecFile one = DBHelper.getInstance(context.getApplicationContext()).selectRecFile(idx);

        final List<RecFile> list = new ArrayList<RecFile>();
        // The chosen recording goes first, followed by the rows from selectRecFiles("0", 1, null).
        // A null result is still added to the list, but playback is then skipped in both branches.
        list.add(one);
        List<RecFile> list2 = DBHelper.getInstance(context).selectRecFiles("0", 1, null);
        list.addAll(list2);

        final UserInit userInit = DBHelper.getInstance(context).getCurrentUser();


        if(playService == null) {

            PlayService.ICallback mCallback = new PlayService.ICallback() {
                @Override
                public void recvData() {

                }
            };


            ServiceConnection mConnection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    playService = ((PlayService.PlayBinder) service).getService();
                    playService.registerCallback(mCallback);
                    if(one != null) {
                        playService.startPlay(list, userInit);
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    playService = null;
                }
            };

            Intent intent = new Intent(context, PlayService.class);
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }else{
            if(one != null)
                playService.startPlay(list, userInit);
        }

    }
    public static void setVolume(Integer vol){
        if(playService != null){
            playService.setVolume(vol);
        }
    }
    public static void stopPlay(RecFile one){
        if(playService != null)
            playService.stopPlay(one);
    }


    public static void rePlay(RecFile one, UserInit userInit){
        if(playService != null)
            playService.rePlay(one, userInit);
    }

    public static void recAllStopTemp(){
        if(playService != null)
            playService.recAllStopTemp();
    }



}
