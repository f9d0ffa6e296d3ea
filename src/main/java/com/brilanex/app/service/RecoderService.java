/*
 * Bound service that records the microphone into a new file in the app's files directory. It
 * samples the level every 10 ms and pushes elapsed seconds, file size, decibels and free storage
 * to the main web view through a JavaScript call. Recording ends after 15 seconds of samples, at
 * the recorder's 30 second limit, on stopRec or on destroy. The file is then saved as a RecFile
 * row, and the new index goes to the registered callback. On Android 7.0 and later, recording can
 * pause and resume into the same file.
 */
package com.brilanex.app.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;
import android.widget.ImageView;

import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.etc.DBHelper;
import com.brilanex.app.vo.RecFile;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import zeroonezero.android.audio_mixer.input.AudioInput;
import zeroonezero.android.audio_mixer.input.GeneralAudioInput;

public class RecoderService extends Service {
    public int var = 777;

    /**
     * isRecording drives the sampling loop, isPaused makes startRec resume rather than start
     * fresh, and isRecorderInit marks a recorder that stopRec may stop.
     */
    public boolean isRecording = false;
    public boolean isPaused = false;
    public boolean isRecorderInit = false;

    private ICallback mCallback;
    private IBinder mIBinder = new RecoderBinder();

    MediaRecorder recorder = new MediaRecorder();
    String fileName = "";
    String path = "";
    /**
     * Comma-separated decibel samples, one per 10 ms tick, saved with the recording.
     */
    String decibels = "";
    Long start_time;

    File recordFile;

    Handler timeLimitHandler = new Handler();
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            updateMicStatus();
        }
    };

    Visualizer visualizer;
    private ImageView view;

    private int BASE = 100;
    private int SPACE = 10;// milliseconds
    private int SAMPLING_CNT = 0;
    /**
     * Sampling limit in milliseconds: 1500 ticks of 10 ms each.
     */
    private int TOTAL_REC_TIME = 15000;

    public interface ICallback {
        public void recvData();
        public void startRecCallback();
        public void stopRecCallback(Integer recIdx);

    }

    public void registerCallback(ICallback cb) {
        mCallback = cb;
    }

    public class RecoderBinder extends Binder {
        public RecoderService getService() {
            return RecoderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("LOG", "onBind()");

        return mIBinder;
    }

    @Override
    public void onCreate() { // 서비스 시작시 호출
        Log.e("LOG", "onCreate()");

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("LOG", "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() { // 서비스 종료시 호출
        Log.e("LOG", "onDestroy()");
        // 녹음 중이면 멈추고 저장한 뒤 녹음기를 놓는다.
        stopRec();

        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("LOG", "onUnbind()");

        return super.onUnbind(intent);
    }

    public void startRec() {
        try {
            // A paused recorder resumes into the same file; SAMPLING_CNT and decibels are kept, so
            // the saved length and levels cover both parts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isPaused == true) {
                recorder.resume();
                isPaused = false;
                isRecording = true;
                updateMicStatus();
                return;
            }
            SAMPLING_CNT = 0;
            decibels = "";
            recorder = new MediaRecorder();
            File sampleDir = this.getFilesDir();
            SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = sdfNow.format(new Date());
            fileName = time+".mp3";
            // The file is named by the current millisecond time, so each fresh start writes a new
            // file; its content is AMR-NB in a 3GPP container, as set below.
            path=sampleDir.getAbsolutePath()+"/"+System.currentTimeMillis()+".mp3";
            recordFile = new File(path);
            Log.e("LOG RecoderService",path);
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            // A second limit, separate from the 15 second sampling limit in updateMicStatus; when
            // it is reached, the info listener below calls stopRec.
            recorder.setMaxDuration(30000);
            recorder.prepare();
            recorder.start();

            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        Log.v("VIDEOCAPTURE", "Maximum Duration Reached");
                        stopRec();
                    }
                }
            });

            // mCallback is called without a null check, so registerCallback must run before
            // startRec; a NullPointerException here is not caught.
            mCallback.startRecCallback();
            start_time = System.currentTimeMillis();
            isRecording = true;
            isRecorderInit = true;
            updateMicStatus();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void pauseRec() {
        // Below Android 7.0 pausing is not available, and this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isRecorderInit == false) {
                return;
            }
            if (isRecorderInit == true) {
                recorder.pause();
                // Clearing isRecording makes the next sampling tick return without rescheduling,
                // so the loop halts while paused.
                isRecording = false;
                isPaused = true;
            }
        }
    }


    public void stopRec() {
        try {
            if (isRecorderInit == false) {
                // There is nothing to stop before a successful start or after an earlier stop, so
                // a second call returns here.
                return;
            }

            // stop() 이 던져도 (녹음된 데이터 없음) 녹음기는 놓고, 끝난 녹음은 다시 일시정지하지 않는다.
            try {
                recorder.stop();
            } finally {
                recorder.release();
                isPaused = false;
                isRecorderInit = false;
            }

            DBHelper dbHelper = DBHelper.getInstance(getApplicationContext());

            // Length in milliseconds counted from sampling ticks, e.g. 1500 ticks × 10 ms = 15000.
            Integer save_sec = (SAMPLING_CNT * SPACE);
            Long file_size = recordFile.length();

            AudioInput audioInput = new GeneralAudioInput(path);

            RecFile recFile = new RecFile();
            recFile.setFile_name("");
            recFile.setSave_path(path);
            recFile.setSave_sec(save_sec);
            recFile.setFile_size(String.valueOf(file_size));
            recFile.setStart_sec(0);
            // End point in milliseconds, from the decoder's end time in microseconds: 15000000 µs
            // becomes 15000. With a start of 0, the section covers the whole file.
            recFile.setEnd_sec((int)(audioInput.getEndTimeUs()/ 1000));
            recFile.setType2("0");
            recFile.setDecibels(decibels);

            Integer recIdx = dbHelper.insertRecFile(recFile);

            mCallback.stopRecCallback(recIdx);

            // A null recorder ends the sampling loop at its next tick.
            recorder = null;
            recordFile = null;

        } catch (Exception e) {
            // Any failure here, including the database insert, is only logged, and no
            // stopRecCallback is sent.
            System.out.println("녹음에러2");
            e.printStackTrace();
        }
    }

    // Samples the mic level, reports it to the web view and reschedules itself
    private void updateMicStatus() {
        Integer current_time=0;
        double amp = 0.0;
        int decibel = 0;

        if (recorder == null || isRecording == false) {
            return;
        }

        // Whole seconds by integer division: 250 ticks give 2500 / 1000 = 2.
        current_time = (SAMPLING_CNT * SPACE / 1000);

        try {
            Long file_size = recordFile.length();
            // getMaxAmplitude reports the peak since the previous call, so each tick measures its
            // own window. Dividing by 100 and taking 20·log10 turns 10000 into 100 and then 40;
            // any peak below 200 gives 0.
            amp = ((double) recorder.getMaxAmplitude() / (double) BASE);
            int maxAmp = (int)amp;
            decibel = maxAmp > 1 ? (int)(20 * Math.log10(maxAmp)) : 0;
            long available_memory = getAvailableInternalMemorySize();

            if (!decibels.equals("")){
                decibels +=",";
            }
            decibels += String.valueOf(decibel);

            // For example: javascript:set_recoding_state(2,12345,40,1048576,10).
            String action = "javascript:set_recoding_state(" + current_time + "," + file_size + "," + decibel + ","+ available_memory +","+SPACE+")";

            MainActivity.mainWebview.loadUrl(action);

            SAMPLING_CNT++;
            // Stops after 1500 ticks; otherwise the next tick is scheduled 10 ms later.
            if (SAMPLING_CNT * SPACE >= TOTAL_REC_TIME){
                stopRec();
            }else{
                mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both int values widen to long before multiplying, so a large free space does not
        // overflow.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

}
