/*
 * Bound service that plays recordings in two ways: one shared player that loops a single file by
 * path, and one looping player per RecFile, kept in two maps keyed by the file's index. While any
 * per-file player is registered, a 10 ms handler loop seeks each playing one back into its saved
 * start/end section. Volume comes from a 0–20 step value mapped onto a logarithmic curve. On
 * destroy the loop is stopped and every player is released.
 */
package com.brilanex.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.brilanex.app.util.ServiceUtil;
import com.brilanex.app.vo.RecFile;
import com.brilanex.app.vo.UserInit;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayService extends Service {
    private String TAG = "PlayService";

    public int var = 666;

    private ICallback mCallback;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Entries in playList and playerList are always added, removed and cleared together under the
     * same index, so every key in one has its counterpart in the other.
     */
    private Map<Integer, RecFile> playList = new HashMap<>();
    private Map<Integer, MediaPlayer> playerList = new HashMap<>();

    private IBinder mIBinder = new PlayBinder();

    MediaRecorder recorder = new MediaRecorder();
    private final Handler mHandler = new Handler();
    private Runnable sectionRepeatTimer = new Runnable() {
        public void run() {
            updatePlaying();
        }
    };

    private int BASE = 100;
    /**
     * Delay in milliseconds between section checks in updatePlaying.
     */
    private int SPACE = 10;// milliseconds
    private int cnt =0;

    public interface ICallback {
        public void recvData();
    }

    /**
     * Holds a single callback; a later registration replaces the earlier one.
     */
    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    /**
     * Hands a binding client the service instance itself, so its methods are called directly; this
     * works within the same process.
     */
    public class PlayBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }

    @Override
    public void onCreate() { // 서비스 시작시 호출
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() { // 서비스 종료시 호출
        // 구간 반복을 멈추고 플레이어와 녹음기를 놓는다. 놓은 서비스를 다시 쓰지 않게 비워서
        // 다음 재생은 새로 바인드한 서비스에서 시작한다.
        mHandler.removeCallbacks(sectionRepeatTimer);
        recAllStopTemp();
        mediaPlayer.release();
        recorder.release();
        ServiceUtil.playService = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void startPlay(String playUrl, UserInit userInit) {
        Log.d(TAG, "startplay path:" + playUrl);

        try {
            File file = new File(playUrl);
            // A missing file returns before reset, leaving the shared player in whatever state it
            // was.
            if (file.exists() == false) {
                return;
            }
            // reset() returns the shared player to idle, so setDataSource is valid after an
            // earlier file, a stop or an error.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playUrl);
            mediaPlayer.setLooping(true);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            // Preparation is asynchronous; playback begins in onPrepared, so this method returns
            // before any sound starts.
            mediaPlayer.prepareAsync();

            Integer visible_volume = userInit.getCurr_volume();
            if (visible_volume < 0) {
                visible_volume = 0;
            }
            int visible_max_volume = 21;
            // Maps the step value onto a log curve: 0 gives 0.0, 1 about 0.02, 10 about 0.21, 19
            // about 0.77 and 20 gives 1.0. Quiet steps rise slowly and loud ones quickly.
            float volmeLevel = (float) (1 - (Math.log(visible_max_volume - visible_volume) / Math.log(visible_max_volume)));

            mediaPlayer.setVolume(volmeLevel, volmeLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlay() {
        // Stops only the shared single-file player; per-file players keep playing.
        mediaPlayer.stop();
    }

    public void startPlay(List<RecFile> recFiles, UserInit userInit) {
        for (RecFile recFile : recFiles) {
            startPlay(recFile, userInit);
        }
    }

    public void startPlay(RecFile recFile, UserInit userInit) {
        // A null file or an index that already has a player does nothing, so a repeated call never
        // doubles playback.
        if (recFile != null && playList.containsKey(recFile.getIdx()) == false) {
            MediaPlayer mediaPlayer2 = new MediaPlayer();
            try {
                mediaPlayer2.setDataSource(recFile.getSave_path());
            } catch (IOException e) {
                e.printStackTrace();
                // 파일이 없거나 읽을 수 없으면 준비하지 않고 이 녹음은 건너뛴다.
                mediaPlayer2.release();
                return;
            }
            mediaPlayer2.setLooping(true);
            recFile.getStart_sec();

            mediaPlayer2.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer2) {
                    mediaPlayer2.start();
                    // Starts the section check loop as soon as this player is running.
                    updatePlaying();
                }
            });
            mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                }
            });
            mediaPlayer2.prepareAsync();

            Integer visible_volume = userInit.getCurr_volume();
            if (visible_volume < 0) {
                visible_volume = 0;
            }
            int visible_max_volume = 21;
            float volmeLevel = (float) (1 - (Math.log(visible_max_volume - visible_volume) / Math.log(visible_max_volume)));

            mediaPlayer2.setVolume(volmeLevel, volmeLevel);
            // The player is registered before preparation finishes; updatePlaying skips it until
            // it is playing.
            playList.put(recFile.getIdx(), recFile);
            playerList.put(recFile.getIdx(), mediaPlayer2);
        }
    }

    public void stopPlay(RecFile recFile){
        // Also stops the shared single-file player, even when recFile is null or not in the list.
        mediaPlayer.stop();
        if (recFile != null && playList.containsKey(recFile.getIdx()) == true) {
            MediaPlayer mediaPlayer2 = playerList.get(recFile.getIdx());
            mediaPlayer2.stop();
            mediaPlayer2.release();
            playList.remove(recFile.getIdx());
            playerList.remove(recFile.getIdx());
        }
    }

    public void rePlay(RecFile recFile, UserInit userInit) {
        if (recFile != null && playList.containsKey(recFile.getIdx()) == true) {
            MediaPlayer mediaPlayer2 = playerList.get(recFile.getIdx());

            mediaPlayer2.stop();
            mediaPlayer2.release();
            playList.remove(recFile.getIdx());
            playerList.remove(recFile.getIdx());

            // Rebuilding the player restarts the file from the beginning at the given volume; a
            // file not in the list is not started.
            startPlay(recFile, userInit);
        }
    }

    public void recAllStopTemp() {

        for (Integer key : playList.keySet()) {
            MediaPlayer mediaPlayer2 = playerList.get(key);
            mediaPlayer2.stop();
            mediaPlayer2.release();
        }
        playList.clear();
        playerList.clear();
    }

    public void setVolume(Integer visible_volume) {
        if (visible_volume < 0) {
            visible_volume = 0;
        }
        int visible_max_volume = 21;
        // Uses the same curve as startPlay, but applies it only to per-file players, not to the
        // shared one.
        float volmeLevel = (float) (1 - (Math.log(visible_max_volume - visible_volume) / Math.log(visible_max_volume)));

        for (Integer key : playList.keySet()) {
            MediaPlayer mediaPlayer2 = playerList.get(key);
            mediaPlayer2.setVolume(volmeLevel, volmeLevel);
        }
    }

    // Keeps each player looping inside its start/end section
    private  void  updatePlaying(){
        // With an empty list the loop stops rescheduling itself; the next onPrepared starts it
        // again.
        if(playList!=null && playList.size()>0)
        {
            for (Integer key : playList.keySet()) {
                RecFile recFile = playList.get(key);
                MediaPlayer mediaPlayer2 = playerList.get(key);
                // 아직 준비 중인 플레이어는 건드리지 않는다. 준비되면 onPrepared 가 재생을 시작한다.
                if (mediaPlayer2.isPlaying() == false) continue;
                double start_sec = Double.valueOf(recFile.getStart_sec());
                double end_sec = Double.valueOf(recFile.getEnd_sec());
                double save_sec = Double.valueOf(recFile.getSave_sec());

                double total_time = mediaPlayer2.getDuration();

                double current_time = mediaPlayer2.getCurrentPosition();

                // Position and section are compared as fractions, so the section stays in place
                // even if the player's duration differs from the saved length. For example, start
                // 2000, end 6000 and saved 10000 give 0.2 and 0.6; on a 10000 ms file, a position
                // of 6000 or of 1000 both seek to 2010.
                double current_time_per = current_time / total_time ;

                double start_sec_per = start_sec/save_sec;

                double end_sec_per = end_sec /save_sec;

                if(current_time_per >= end_sec_per){
                    // The extra 10 ms keeps the new position at or above the start fraction
                    // (2010/10000 = 0.201), so the next check does not seek again.
                    mediaPlayer2.seekTo((int) (mediaPlayer2.getDuration() * start_sec_per) + 10);
                    cnt=0;
                }//end of if

                if(current_time_per < start_sec_per){
                    mediaPlayer2.seekTo((int) (mediaPlayer2.getDuration() * start_sec_per) + 10);
                    cnt=0;
                }//end of if

            }//end of for

            // One shared runnable, rescheduled every 10 ms while any player is registered.
            mHandler.postDelayed(sectionRepeatTimer, SPACE);
        }

    }

}
