/*
 * Plays one recorded file through a single shared MediaPlayer, keeps playback inside a trimmed
 * section, and reports progress to a web page. init copies the section bounds and saved length
 * from a RecFile and decides looping. startPlay then builds and prepares a player from those
 * stored values, or resumes one that is already prepared. While playing, a Handler runs
 * updatePlaying every SPACE milliseconds; it seeks back to the section start or stops at the
 * section end, and calls a JavaScript function in the WebView. stopPlay and completion release the
 * player, so the next startPlay builds a new one.
 */
package com.brilanex.app.service;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.brilanex.app.vo.RecFile;
import com.brilanex.app.vo.UserInit;

public class SinglePlayService {

    private String TAG = "SinglePlayService";

    //화면 정보.
    WebView mainWebview;
    public int var = 666;

    MediaPlayer mediaPlayer;
    private static SinglePlayService instance;
    RecFile data = null;
    UserInit user = null;
    boolean isInit = false; // 초기화 되었니
    /**
     * Read only when a player is built, so changing it takes a rebuild, which setLooping does.
     */
    private boolean looping = true;
    private boolean isPlaying = false;

    //진행 타이머 추가. 시간값 저장.
    private double start_sec = -1;
    /**
     * Only the ratios start_sec/save_sec and end_sec/save_sec are used, applied to the player's
     * own duration.
     */
    private double end_sec = -1;
    private double save_sec = -1;

    //진행값 표시 타이머용 핸들러
    private final Handler mHandler = new Handler();

    /**
     * updatePlaying reposts this runnable itself, so the ticks continue only while each tick finds
     * a live, playing player.
     */
    private Runnable sectionRepeatTimer = new Runnable() {// 구간 반복 체크를 위한 타이머
        @Override
        public void run() {
            updatePlaying();
        }
    };

    //진행 업데이트는 SPACE 만큼 연산됨.
    private int BASE = 100;
    /**
     * Also passed to the page along with each progress value.
     */
    private int SPACE = 10;
    private int cnt = 0;

    /**
     * Only the WebView from the first call is kept; later calls return the same instance and
     * ignore their argument.
     */
    public static SinglePlayService getInstance(WebView webView) {
        if (instance == null) {
            instance = new SinglePlayService();
            instance.mainWebview = webView;
        }
        return instance;
    }

    /**
     * Must run before startPlay, which reads data and user from these fields rather than from its
     * own arguments. Any trim_yn other than 0 turns looping on.
     */
    public void init(RecFile d, UserInit user) {

        this.data = d;
        this.user = user;
        this.start_sec = Double.valueOf(data.getStart_sec());
        this.end_sec = Double.valueOf(data.getEnd_sec());

        this.save_sec = Double.valueOf(data.getSave_sec());

        int trim_yn = data.getTrim_yn();
        Log.d(TAG, "trim_yn:" + trim_yn);

        if (trim_yn == 0 )
            this.looping = false;
        else
            this.looping = true;
    }

    /**
     * With no prepared player it builds one and prepares it asynchronously, and the rest happens
     * in onPrepared. Otherwise it resumes the existing player and restarts the progress ticks.
     */
    public void startPlay(RecFile d, UserInit user)
    {
        Log.d(TAG, "isInit:" + isInit);
        if(!isInit){
            mediaPlayer = new  MediaPlayer();

            try {
                mediaPlayer.setDataSource(data.getSave_path());
            } catch (Exception e){
                e.printStackTrace();
                // 파일을 열 수 없으면 준비하지 않고 플레이어를 놓는다.
                stopPlay();
                return;
            }

            //노래 반복.
            mediaPlayer.setLooping(looping);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    //시작위치. 트랙 알고.
                    Log.d(TAG, "play start_sec ::" + start_sec);

                    // Example: start_sec 30 of save_sec 120 on a 240000 ms track gives 0.25, so
                    // the seek goes to 60010 ms, 10 ms past the section start.
                    double timePercent = start_sec / save_sec;

                    int dur = mediaPlayer.getDuration();
                    int seekTrimSec =  (int) (dur * timePercent);

                    SinglePlayService.this.mediaPlayer.seekTo(seekTrimSec + 10);

                    isPlaying = true;
                    // isInit is set only here, so the seek methods and the resume path wait until
                    // preparation finishes.
                    isInit = true;
                    updatePlaying();
                }
            });
            // A looping MediaPlayer does not complete, so this runs only when non-looping playback
            // reaches the end of the file.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                    // 놓은 플레이어를 pausePlay, setVolume 이 다시 쓰지 않게 비운다.
                    SinglePlayService.this.mediaPlayer = null;
                    isPlaying = false;
                    isInit = false;
                }
            });

            //볼륨도 여과 시켜주자.

            Integer vol = user.getSingle_curr_volume();
            //사용자 설정 음량으로 맞추어 주자.
            if(vol < 0 ) vol = 0;
            // Maps volume 0..20 onto 0..1 on a log curve: 0 gives 0, 10 gives about 0.21, and 20
            // gives 1.
            float volumeLevel = (float) (1 - (Math.log(21 - vol) / Math.log(21)));
            mediaPlayer.setVolume(volumeLevel, volumeLevel);

            mediaPlayer.prepareAsync();
        }else{
            mediaPlayer.start();
            isPlaying = true;
            updatePlaying(); //위치도 정하자.
        }
    }

    /**
     * A live player is stopped and rebuilt, because MediaPlayer looping is applied only when
     * startPlay creates the player.
     */
    public void setLooping(boolean isLooping)
    {
        this.looping = isLooping;
        Log.d(TAG, "setLooping:" + looping);

        if(mediaPlayer != null) {
            stopPlay();
            startPlay(data, user);
        }
    }

    /**
     * Clearing isInit makes the next startPlay build a fresh player. Exceptions from the player
     * are only logged.
     */
    public void stopPlay()
    {
        try {
            if(mediaPlayer != null)
            {
                if(mediaPlayer.isPlaying())
                    mediaPlayer.stop();

                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;

                isPlaying = false;
                isInit = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void pausePlay() {
        if(mediaPlayer != null) {
            mediaPlayer.pause();
            isPlaying = false;
        }
    }

    /**
     * Acts only after preparation; space is in milliseconds and the target is clamped at 0.
     */
    public void move_prev(int space)
    {
        if(mediaPlayer != null) {
            if (isInit==true)
            {
                int curPos = mediaPlayer.getCurrentPosition();
                int trackPos = curPos - space;
                if (trackPos < 0 ) trackPos = 0;
                mediaPlayer.seekTo(trackPos);
            }
        }
    }

    /**
     * The target is clamped to the track duration.
     */
    public void move_next(int space)
    {
        if(mediaPlayer != null) {
            if (isInit==true)
            {
                int curPos = mediaPlayer.getCurrentPosition();
                int trackPos = curPos + space;
                int trackLast = mediaPlayer.getDuration();
                if (trackPos > trackLast ) trackPos = trackLast;
                mediaPlayer.seekTo(trackPos);
            }
        }
    }

    /**
     * The new bounds take effect on the next updatePlaying tick.
     */
    public void updateTrim(Integer s, Integer e)
    {
        this.start_sec = s;
        this.end_sec = e;
    }

    //볼륨으로 조절하기.
    public void setVolume(Integer v)
    {
        // startPlay 가 다시 만들 때도 이 볼륨을 쓰도록 저장.
        if(user != null) user.setSingle_curr_volume(v);
        if(mediaPlayer != null) {
            // Same curve as in startPlay, with negative values treated as 0.
            float volumeLevel = (float) (1 - (Math.log(21 - ((v < 0) ? 0 : v)) / Math.log(21)));
            mediaPlayer.setVolume(volumeLevel, volumeLevel);
        }
    }

    /**
     * Compares the position as a fraction of the duration with the section fractions. Example:
     * with start 30, end 90 and save 120, a fraction below 0.25 seeks to the start, and 0.75 or
     * more loops back or stops.
     */
    private void updatePlaying(){

        try {
            double timePercent = 0;

            if(mediaPlayer != null && isPlaying) {

                double currentPercent = 0;
                //전체 재생 길이.
                double curSect = (this.mediaPlayer == null) ? 0 : this.mediaPlayer.getDuration();

                int curPos = (this.mediaPlayer == null) ? 0 : this.mediaPlayer.getCurrentPosition();
                currentPercent = curPos;
                timePercent = currentPercent / curSect;

                //시작지정부분 찍
                double startTimePercent = start_sec / save_sec;
                double endTimePercent = end_sec / save_sec; //끝 동작.

                if (timePercent >= endTimePercent) {
                    if (looping) {//루프 되는거면, 처음 시작위치에서
                        //현재의 저장 시작 포지션에서 다시 출발.
                        mediaPlayer.seekTo((int) (curSect * startTimePercent) + 10);
                    } else { //루핑 안되면 멈추자.
                        Log.d(TAG, "no loop end");
                        stopPlay();
                    }
                }

                if(timePercent < startTimePercent)
                {
                    mediaPlayer.seekTo((int) (curSect * startTimePercent) + 10);
                }

                double percent = timePercent * 100;

                // The percent covers the whole track and runs from 0 to 100.
                mainWebview.loadUrl("javascript:set_single_playing_current(" + percent + ", " + SPACE + ")");
                mHandler.postDelayed(sectionRepeatTimer, SPACE);// SPACE 밀리초 후 다시 실행.
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
