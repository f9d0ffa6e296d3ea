/*
 * Exposes native features to the page in a WebView as a JavaScript interface: recording and
 * playback of audio records, image and video attachments, share links, login state, purchases,
 * language and navigation. Every method marked with JavascriptInterface posts its work to a
 * Handler made in the constructor, so the work runs on the thread that built the bridge rather
 * than on the thread JavaScript calls arrive on. Most methods read or change rows through the
 * DBHelper singleton or drive ServiceUtil and SinglePlayService. They answer the page by running a
 * named page function through loadUrl with a javascript: URL, often passing Gson JSON. Flows that
 * wait on a permission dialog or a picker leave the record index in a static Const field first.
 */
package com.brilanex.app.etc;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilanex.app.R;
import com.brilanex.app.activity.ImageViewActivity;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.service.SinglePlayService;
import com.brilanex.app.upload.UploadThread;
import com.brilanex.app.util.CameraUtil;
import com.brilanex.app.util.Const;
import com.brilanex.app.util.ImageUtil;
import com.brilanex.app.util.ServiceUtil;
import com.brilanex.app.util.UrlUtil;
import com.brilanex.app.vo.AppInit;
import com.brilanex.app.vo.BuyHistory;
import com.brilanex.app.vo.RecFile;
import com.brilanex.app.vo.UserInit;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.iamport.sdk.data.sdk.IamPortRequest;
import com.iamport.sdk.data.sdk.PG;
import com.iamport.sdk.data.sdk.PayMethod;
import com.iamport.sdk.domain.core.Iamport;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.json.JSONObject;

/**
 * Keeps the handler, the WebView and the activity for its whole life. The fields mWebView and main
 * are set only in the constructor, and rec_player is the only field the methods change.
 */
public class AndroidBridge {
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of whichever
     * thread creates the bridge. Creating the bridge on a thread without a Looper would throw in
     * the constructor.
     */
    private final Handler handler;
    private WebView mWebView;
    /**
     * The activity serves as the Context for database access, permission checks, intents and
     * string resources. Its own methods googleSignIn, purchaseProduct and getProductList are also
     * called from here.
     */
    private MainActivity main;
    // play_rec 가 반복 재생 중인 플레이어 (새 요청이 오면 놓아준다)
    private MediaPlayer rec_player;
    /**
     * 생성자
     *
     * @param webView
     * @param mainActivity
     */
    public AndroidBridge(WebView webView,MainActivity mainActivity) {
        super();
        handler = new Handler();
        mWebView = webView;
        main = mainActivity;
    }

    /**
     * 안드로이드에서 자바스크립트로 데이터를 전송함
     */
    @JavascriptInterface
    public void requestData() {
        // Calls from JavaScript arrive on a WebView background thread, while loadUrl has to run on
        // the WebView's own thread. Posting to the handler moves the call across, and every other
        // exposed method below uses the same pattern.
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "데이터 요청");
                // Only the literal text requestData is handed to the page function getAndroidData;
                // no stored data goes with it.
                mWebView.loadUrl("javascript:getAndroidData('"+"requestData"+"')");
            }
        });
    }

    /**
     * Starts a recording tied to pre_idx, first asking for the microphone permission when the
     * device needs runtime permissions and it is not yet held.
     */
    @JavascriptInterface
    public void rec_start(String pre_idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 시작 요청");

                // Runtime permission checks exist only from API 23. On older devices RECORD_AUDIO
                // is granted at install, so the else branch starts recording at once.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    int res=ContextCompat.checkSelfPermission(main, Manifest.permission.RECORD_AUDIO);
                    Log.d("HybridApp", "녹음 시작 요청 1 "+res);
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        Log.d("HybridApp", "녹음 시작 요청 2");
                        // Both outcomes of the rationale check do the same thing: show the toast
                        // and request RECORD_AUDIO with REQUECT_CODE_AUDIO_RECORD_START. Recording
                        // is not started on this path, and pre_idx is not stored anywhere.
                        boolean flag=ActivityCompat.shouldShowRequestPermissionRationale(main,Manifest.permission.RECORD_AUDIO);

                        Log.d("HybridApp", "녹음 시작 요청 2 "+flag);
                        if(flag){
                            Log.d("HybridApp", "녹음 시작 요청 3");
                            Toast.makeText(main, "녹음을 하기 위해서는 권한을 설정해야 합니다", Toast.LENGTH_SHORT).show();
                            ActivityCompat.requestPermissions(main, new String[]{Manifest.permission.RECORD_AUDIO}, Const.REQUECT_CODE_AUDIO_RECORD_START);
                            Log.d("HybridApp", "녹음 시작 요청 3-1");
                        }else{
                            Log.d("HybridApp", "녹음 시작 요청 4");
                            Toast.makeText(main, "녹음을 하기 위해서는 권한을 설정해야 합니다", Toast.LENGTH_SHORT).show();
                            ActivityCompat.requestPermissions(main, new String[]{Manifest.permission.RECORD_AUDIO}, Const.REQUECT_CODE_AUDIO_RECORD_START);
                            Log.d("HybridApp", "녹음 시작 요청 4-1");
                        }
                    }else{
                        Log.d("HybridApp", "녹음 시작 요청 5");
                        // With the permission held, ServiceUtil.startRecord receives the WebView,
                        // the activity and pre_idx.
                        ServiceUtil.startRecord(mWebView,main,pre_idx);
                    }
                }else{
                    Log.d("HybridApp", "녹음 시작 요청 6");
                    ServiceUtil.startRecord(mWebView,main,pre_idx);
                }
            }
        });
    }


    @JavascriptInterface
    public void rec_stop() {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 종료 요청");
                // Stopping goes through the recorder service instance that ServiceUtil keeps in a
                // static field.
                ServiceUtil.recoderService.stopRec();
            }
        });
    }
    @JavascriptInterface
    public void rec_pause() {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 일시정지 요청");
                // A pause is attempted only on API 24 and above and only when a recorder service
                // exists. In every other case the request is ignored without any reply to the
                // page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (ServiceUtil.recoderService != null) {
                        ServiceUtil.recoderService.pauseRec();
                    }
                }
            }
        });
    }

    /**
     * 파일 데이타 가져오기
     * @param page
     * @param type2
     * @param is_gallery
     */
    @JavascriptInterface
    public void rec_list(final Integer page, String type2, String is_gallery) {
        // The rows are chosen with type2 and is_gallery as filters and null for the middle
        // argument. The list goes to Gson, and the JSON array is placed unquoted into
        // set_rec_list, so the page gets an array literal; an empty list arrives as [].
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일 리스트 요청");
                String  r="";
                List<RecFile> list=DBHelper.getInstance(main.getApplicationContext()).selectRecFiles(type2,null,is_gallery);

                Gson gson = new Gson();
                r = gson.toJson(list);
                System.out.println(r);

                mWebView.loadUrl("javascript:set_rec_list(" + r + ")");
            }
        });
    }


    @JavascriptInterface
    public void get_rec_file(final String _idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 단건 가져오기");
                // _idx must parse as an int, because a non-numeric value throws
                // NumberFormatException inside the runnable. The record's JSON is wrapped in
                // single quotes, so set_rec_file receives a string to parse, unlike the array
                // literal rec_list sends.
                RecFile recFile=DBHelper.getInstance(main).selectRecFile(Integer.parseInt(_idx));
                String r="";
                Gson gson = new Gson();
                r = gson.toJson(recFile);
                Log.d("HybridApp", "set_rec_file('\"+r+\"')");
                mWebView.loadUrl("javascript:set_rec_file('" + r + "')");
            }
        });
    }


    @JavascriptInterface
    public void get_rec_img(final String _idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 볼륨 조정");
                // Like the other record lookups, this needs _idx to be an integer string.
                RecFile recFile=DBHelper.getInstance(main ).selectRecFile(Integer.parseInt(_idx));

                // Any failure while reading the record's image path or encoding the image is
                // caught and printed. This includes a record that is missing. In that case the
                // page gets no set_rec_img call.
                try {
                    String path=recFile.getAttach_img_path();
                    // ImageUtil.getBase64String gets the attachment path and 200. The result is
                    // sent with the attachment type and the unquoted index, so the page can match
                    // the image to its row, e.g. set_rec_img('video',7,'...').
                    String str=ImageUtil.getBase64String(path,200);

                    mWebView.loadUrl("javascript:set_rec_img('" + recFile.getAttach_type() + "',"+_idx + ",'" + str + "')");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @JavascriptInterface
    public void get_rec_img_popup(final String _idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "이미지 보기");
                RecFile recFile=DBHelper.getInstance(main).selectRecFile(Integer.parseInt(_idx));

                try {
                    String path=recFile.getAttach_img_path();
                    // Opens ImageViewActivity with the attachment path under file_name and the
                    // record index under idx. If that activity is already in the task,
                    // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above it instead of stacking
                    // another copy.
                    Intent intent = new Intent(main, ImageViewActivity.class);
                    intent.putExtra("file_name",path);
                    intent.putExtra("idx",recFile.getIdx());
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    main.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 녹음 파일 재생
     * @param _idx
     */
    @JavascriptInterface
    public void play_rec_file(final String _idx) {
        handler.post(new Runnable() {
            public void run() {
                String packageName =main.getPackageName();
                PowerManager pm = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
                // The second version test is implied by the first, so this block runs on API 23
                // and above. If the app is not exempt from battery optimisation, the system dialog
                // is opened. Playback continues at once without waiting for the user's answer.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                    if (!pm.isIgnoringBatteryOptimizations( packageName)) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        intent.setData(Uri.parse("package:" + packageName));
                        main.startActivity(intent);
                    }
                }

                // A null or empty index skips everything below, including init_start.
                if (_idx != null && !_idx.equals("")) {
                    Integer idx = Integer.parseInt(_idx);

                    Log.d("HybridApp", "녹음 파일 재생:" + idx);
                    RecFile recFile = DBHelper.getInstance(main).selectRecFile(idx);
                    Log.d("recFile.getAttach_path", "path:" + recFile.getIdx());
                    Log.d("recFile.getAttach_path", "path:" + recFile.getSave_path());

                    // The row is marked as playing before the storage permission check. So it
                    // stays marked even when playback is deferred while the permission dialog is
                    // shown.
                    DBHelper.getInstance(main).setPlaying(recFile);

                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        int res=ContextCompat.checkSelfPermission(main, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (res != PackageManager.PERMISSION_GRANTED) {
                            // When the rationale flag is true, nothing is requested and nothing
                            // plays. Only a false flag stores the index in Const.tmp_idx and
                            // requests READ_EXTERNAL_STORAGE with REQUECT_PLAY_START, keeping the
                            // index for whoever handles that result.
                            boolean flag=ActivityCompat.shouldShowRequestPermissionRationale(main,Manifest.permission.READ_EXTERNAL_STORAGE);
                            if(flag){
                            }else{
                                Const.tmp_idx=_idx;
                                ActivityCompat.requestPermissions(main, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},Const.REQUECT_PLAY_START);
                            }
                        }else{
                            ServiceUtil.play(mWebView,main,idx);
                        }
                    }else{
                        ServiceUtil.play(mWebView,main,idx);
                    }

                    // init_start posts another Runnable to the same handler, so
                    // ServiceUtil.init_start runs after this runnable returns, not inline. It is
                    // queued even when playback waits on the permission dialog.
                    init_start();
                }
            }
        });
    }

    /**
     * 녹음 정지
     */
    @JavascriptInterface
    public void stop_rec_file(final String _idx) {
        handler.post(new Runnable() {
            public void run() {
                if (_idx != null && !_idx.equals("")) {
                    Integer idx = Integer.parseInt(_idx);

                    Log.d("HybridApp", "녹음 파일 정지:" + idx);
                    // The row's playing flag is cleared with setStop first, and then
                    // ServiceUtil.stopPlay is given the same record.
                    RecFile recFile = DBHelper.getInstance(main).selectRecFile(idx);
                    DBHelper.getInstance(main).setStop(recFile);
                    ServiceUtil.stopPlay(recFile);
                }
            }
        });
    }

    /**
     * 녹음 파일 삭제
     * @param _idxs
     */
    @JavascriptInterface
    public void rec_file_delete(final String _idxs) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일 삭제");

                // _idxs is a comma-separated list such as "3, 7", and each item is trimmed, so
                // spaces are allowed. An empty item, as in "3,,7", throws while parsing. That
                // stops the loop after 3 and skips the list refresh.
                String[] arr=_idxs.split(",");
                for(String t:arr){
                    Integer idx = Integer.parseInt(t.trim());
                    RecFile recFile = DBHelper.getInstance(main).selectRecFile(idx);
                    // The audio file at save_path is deleted if it exists. The boolean result of
                    // File.delete is not looked at.
                    File file = new File(recFile.getSave_path());
                    if(file.exists()) file.delete();
                    //첨부 이미지 파일 삭제
                    String attach_img_path=recFile.getAttach_img_path();
                    // The attached image is removed only when a non-empty path is stored.
                    if(attach_img_path!=null&&!"".equals(attach_img_path)){
                        file = new File(attach_img_path);
                        if(file.exists()) file.delete();
                    }

                    // Playback is stopped before the row is deleted, so stopPlay still gets a
                    // fully loaded record.
                    ServiceUtil.stopPlay(recFile);

                    DBHelper.getInstance(main).deleteRecFile(idx);
                }

                // Asks the page to reload its list from page 1 with the second argument 0.
                mWebView.loadUrl("javascript:rec_list(" + 1 + "," + "0" + ")");
            }
        });
    }

    /**
     * 녹음 파일 삭제
     * @param _idxs
     */
    @JavascriptInterface
    public void rec_file_delete_ach(final String _idxs) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "성취 녹음 파일 삭제");
                // Deletes files and rows the same way as rec_file_delete, including the trimming
                // and the failure on empty items. It does not call ServiceUtil.stopPlay.
                String[] arr=_idxs.split(",");

                for(String t:arr){
                    Integer idx = Integer.parseInt(t.trim());
                    RecFile recFile = DBHelper.getInstance(main).selectRecFile(idx);

                    File file = new File(recFile.getSave_path());
                    if(file.exists()) file.delete();
                    String attach_img_path=recFile.getAttach_img_path();
                    //첨부 이미지 파일 삭제
                    if(attach_img_path!=null&&!"".equals(attach_img_path)){
                        file = new File(attach_img_path);
                        if(file.exists()) file.delete();
                    }

                    DBHelper.getInstance(main).deleteRecFile(idx);
                }

                // The refresh here passes 1 and 'no' after the page number, unlike the 0 used by
                // rec_file_delete.
                mWebView.loadUrl("javascript:rec_list(" + 1 + "," + "1" + ",'no')");
            }
        });
    }

    /**
     * 녹음된  파일 볼륨 조정
     * @param _currVolume
     */
    @JavascriptInterface
    public void set_volume(final String _currVolume) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 볼륨 조정");
                // The value must be an integer string. It is applied to playback first and then
                // saved as the original string, so it can be restored later.
                ServiceUtil.setVolume(Integer.parseInt(_currVolume));
                //볼륨 설정 저장
                DBHelper.getInstance(main).setCurrentVolume(_currVolume);
            }
        });
    }

    /**
     * 신규 가입
     * @param first_name
     * @param last_name
     * @param email
     */
    @JavascriptInterface
    public void join_member(final String first_name, final String last_name, final String email) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "신규 가입");
            }
        });
    }

    /**
     * 현재 사용자 정보 조회
     * @param return_type
     */
    @JavascriptInterface
    public void get_current_member(final String return_type ) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "사용자 가져오기");
                UserInit userInit=DBHelper.getInstance(main).getCurrentUser();

                String r="";
                Gson gson = new Gson();

                r = gson.toJson(userInit);
                // Only the exact value "member_check" routes to set_member_check. Anything else,
                // including null, goes to set_current_member. Both get the user JSON in quotes,
                // and a missing user serialises as null.
                if(return_type!=null&&return_type.equals("member_check")){
                    mWebView.loadUrl("javascript:set_member_check('" + r + "')");
                }else
                    mWebView.loadUrl("javascript:set_current_member('" + r + "')");
            }
        });
    }

    /**
     * 재생
     * @param fileName
     * @param hashCode
     */
    @JavascriptInterface
    public void play_rec(final String fileName, final String hashCode) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일 재생 요청");

                File dir = main.getFilesDir();
                // Searches only the app's private files directory, not external storage.
                File[] files = dir.listFiles();

                for (File f : files) {
                    String name = f.getName();
                    // A file matches only when both its name equals fileName and File.hashCode(),
                    // written as a decimal string, equals hashCode. File.hashCode depends on the
                    // file's path, so the page has to supply the value made for that same path.
                    String id = String.valueOf(f.hashCode());

                    if (fileName.equals(name) && hashCode.equals(id)) {
                        Log.d("HybridApp", "녹음 파일 재생 요청 찾았다");
                        // Only one looping player is kept. The earlier one is released before the
                        // new one is stored in rec_player, so a second request replaces the first
                        // sound rather than playing over it.
                        if (rec_player != null) {
                            rec_player.release();
                        }
                        MediaPlayer player = new MediaPlayer();
                        rec_player = player;
                        // A failure to set the data source is only printed, and preparation below
                        // is still attempted.
                        try {
                            player.setDataSource(f.getAbsolutePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Looping is set before preparing. Starting waits for onPrepared because
                        // prepareAsync returns before the player is ready.
                        player.setLooping(true);
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                player.start();
                            }
                        });
                        player.prepareAsync();
                        // Stops at the first matching file. The return leaves only the runnable,
                        // not the bridge method.
                        return;
                    }
                }
            }
        });
    }

    /**
     * 앨범에서 저장된 파일 가져오기
     * @param idx
     */
    @JavascriptInterface
    public void get_image_album(final String  idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "앨범 요청:"+idx);

                // The target record index is kept in the static Const.edit_rec_idx before the
                // picker opens. The pick result is delivered to the activity's onActivityResult,
                // not back to this method.
                Const.edit_rec_idx=Integer.parseInt(idx);

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Intent.setType clears data set earlier, so the media URI given to the
                // constructor is dropped, and the picker is chosen only by this image directory
                // type.
                intent.setType("vnd.android.cursor.dir/image");

                main.startActivityForResult(intent, Const.REQUEST_PICK_FROM_ALBUM);
            }
        });
    }
    @JavascriptInterface
    public void get_video_album(final String  idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "앨범 요청동영ㅏㅇ:"+idx);

                // Keeps the record index in Const.edit_rec_idx for the activity's result handling,
                // as get_image_album does.
                Const.edit_rec_idx=Integer.parseInt(idx);

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // As in get_image_album, setType drops the constructor's images URI, so only the
                // video directory type selects the picker.
                intent.setType("vnd.android.cursor.dir/video");

                main.startActivityForResult(intent, Const.REQUEST_PICK_VIDEO_FROM_ALBUM);
            }
        });
    }

    @JavascriptInterface
    public void get_image_camera(final String  idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "카메라 요청:"+idx);

                // The index is stored before the permission check, so it is already in place when
                // the camera result or the permission result arrives.
                Const.edit_rec_idx=Integer.parseInt(idx);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    int res = ContextCompat.checkSelfPermission(main, Manifest.permission.CAMERA);
                    if (res != PackageManager.PERMISSION_GRANTED) {
                        boolean flag = ActivityCompat.shouldShowRequestPermissionRationale(main, Manifest.permission.CAMERA);
                        // A true rationale flag leaves the call without a request or a photo. A
                        // false flag requests CAMERA with REQUECT_CAMERA_START. A granted
                        // permission, or a device below API 23, goes straight to
                        // CameraUtil.takePhoto.
                        if (flag) {
                        } else {
                            ActivityCompat.requestPermissions(main, new String[]{Manifest.permission.CAMERA}, Const.REQUECT_CAMERA_START);
                        }
                    } else {
                        CameraUtil.takePhoto(main);
                    }
                }else{
                    CameraUtil.takePhoto(main);
                }
            }
        });
    }



    @JavascriptInterface
    public void show_rec_video(final String  idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "동영상 재생 요청:"+idx);

                Integer id=Integer.parseInt(idx);
                RecFile recFile=DBHelper.getInstance(main).selectRecFile(id);
                // The video to show is the record's attach_path, not its save_path.
                String save_path=recFile.getAttach_path();
                File f=new File(save_path);
                // The existence check is only printed. The viewer is started whether or not the
                // file is there.
                System.out.println("isExist::"+f.exists());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.parse on a plain path such as /data/x.mp4 gives a Uri with no scheme, typed
                // as any video, and the system picks the viewer.
                intent.setDataAndType(Uri.parse(save_path), "video/*");
                main.startActivity(intent);
            }
        });
    }




    @JavascriptInterface
    public void send_email(final String  url) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "ㅁㅔ일 전송 ");

                // The page passes the whole URI, such as a mailto: URI, and ACTION_SENDTO hands it
                // to an app that handles that scheme.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                main.startActivity(email);
            }
        });
    }



    /**
     * 녹음 파일 성취
     * @param _idxs
     */
    @JavascriptInterface
    public void ach_rec_files(final String _idxs) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일 삭제");

                String[] arr=_idxs.split(",");
                // For each comma-separated index, playback is stopped and the row is flagged
                // through updateAchYes. The audio and image files stay on disk. The same
                // empty-item parsing failure as in the delete methods applies.
                for(String t:arr){
                    Integer idx = Integer.parseInt(t.trim());
                    RecFile recFile = DBHelper.getInstance(main).selectRecFile(idx);
                    ServiceUtil.stopPlay(recFile);
                    DBHelper.getInstance(main).updateAchYes(idx);
                }

                // The page reloads page 1 with 0, as after a normal delete.
                mWebView.loadUrl("javascript:rec_list(" + 1 + "," + "0" + ")");
            }
        });
    }


    @JavascriptInterface
    public void is_check_ach_no(final String idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일 삭제");
                Integer id=Integer.parseInt(idx);
                RecFile recFile=DBHelper.getInstance(main).selectRecFile(id);
                String ach_date=recFile.getAch_date();
                boolean  flag=false;
                // flag is true while the record has no ach_date (null or empty) and false once a
                // date is stored. For example, ach_date "" sends set_is_check_ach_no(7,true) for
                // index 7.
                if(ach_date==null||"".equals(ach_date))
                    flag=true;
                mWebView.loadUrl("javascript:set_is_check_ach_no("+idx+","+flag+ ")");
            }
        });
    }



    /**
     * 성취 녹음에 대해서 서버로 복사 요청
     * @param idx
     */
    @JavascriptInterface
    public void send_server_rec_file(final String  idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일 본사 전송");
                Integer _idx=Integer.parseInt(idx);
                UserInit u=DBHelper.getInstance(main).getCurrentUser();
                RecFile recFile=DBHelper.getInstance(main).selectRecFile(_idx);

                try {
                    // paramMap holds the text fields sent with the upload: identity fields of the
                    // current user and metadata of the record. The original idx string is sent as
                    // given.
                    HashMap<String, String> paramMap = new HashMap<String,String>();
                    paramMap.put("uid", u.getUid());
                    paramMap.put("server_uid", u.getServer_uid());
                    paramMap.put("email", u.getEmail());
                    paramMap.put("display_name", u.getDisplay_name());
                    paramMap.put("idx", idx);
                    paramMap.put("phone_number", u.getPhone_number());
                    paramMap.put("file_name", recFile.getFile_name());

                    paramMap.put("save_sec", String.valueOf(recFile.getSave_sec()));
                    paramMap.put("file_size", recFile.getFile_size());
                    paramMap.put("modify_date", recFile.getModify_date());

                    paramMap.put("type1", recFile.getType1());
                    paramMap.put("type2", recFile.getType2());

                    paramMap.put("attach_type", recFile.getAttach_type());

                    String attachType=recFile.getAttach_type();
                    //사진과 비디오의 경우 첨부 파일을 업로드 해야 함
                    HashMap<String, String> fileMap = new HashMap<String,String>();
                    fileMap.put("save_path_file", recFile.getSave_path());
                    if(attachType!=null&&!"".equals(attachType))
                        fileMap.put("attach_img_path_file", recFile.getAttach_img_path());
                    if(attachType!=null&&attachType.equals("video")){
                        fileMap.put("attach_path_file", recFile.getAttach_path());
                    }

                    // UploadThread is given this handler, both maps and the endpoint made of the
                    // base_url and ach_rec_register_url strings, then started. Its result comes
                    // back as a Message on this handler, which is tied to the thread running this
                    // runnable.
                    UploadThread upload=new UploadThread(new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            Log.d("handleMessage33: ", "---");
                            try {
                                // Only what == 1 is handled. msg.obj must be a JSONObject with
                                // result, server_idx and ach_date. The local row is updated with
                                // the server index and date before the page is told. If any field
                                // is missing or of the wrong type, the catch sends
                                // set_ach_send_result(false,null,null).
                                if(msg.what==1){
                                    JSONObject result= (JSONObject) msg.obj;
                                    boolean _result=result.getBoolean("result");
                                    Integer server_idx=result.getInt("server_idx");
                                    String  ach_date=result.getString("ach_date");
                                    DBHelper.getInstance(main).updateAchSend(_idx,server_idx,ach_date);
                                    mWebView.loadUrl("javascript:set_ach_send_result(" + _result + "," +String.valueOf(_idx)+",'"+ach_date+"'); ");

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                mWebView.loadUrl("javascript:set_ach_send_result(" + false + ","+"null,null); ");
                            }
                        }
                    },paramMap,fileMap,main.getString(R.string.base_url)+ main.getString( R.string.ach_rec_register_url));
                    upload.start();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 유료 사용자의 경우 녹음 갯수가 얼마나 남았는지 조회하기
     */
    @JavascriptInterface
    public void get_rec_limit(){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 가능한 파일 갯수 가져오기");
                // now_rec_count is the number of rows with type2 "0" and no other filter.
                List<RecFile> list=DBHelper.getInstance(main).selectRecFiles("0",null,null);
                UserInit u=DBHelper.getInstance(main).getCurrentUser();

                Integer free_rec_count=u.getFree_rec_count();
                Integer pay_rec_count=u.getPay_rec_count();
                Integer share_click_cnt=u.getShare_click_cnt();
                Integer now_rec_count=list.size();
                Integer apay_rec_count=u.getApay_rec_count();
                try {
                    // The five counters go in as plain numbers in the order free, pay, current,
                    // share clicks, apay. A null counter shows up as the literal null, e.g.
                    // set_rec_limit(3,null,2,0,null).
                    mWebView.loadUrl("javascript:set_rec_limit(" + free_rec_count + ","+pay_rec_count+","+now_rec_count+","+share_click_cnt+","+apay_rec_count+")");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }
    @JavascriptInterface
    public void get_pay_check(final String   return_func){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "get_pay_check");
                UserInit userInit=DBHelper.getInstance(main).getCurrentUser();
                String return_str="";

                Gson gson = new Gson();
                return_str = gson.toJson(userInit);
                // return_func lets the page choose which global function receives the user JSON.
                // When it is null or empty, set_pay_check is used.
                if(return_func!=null&&!return_func.equals("")){
                    mWebView.loadUrl("javascript:"+return_func+"('" + return_str + "')");
                }else
                    mWebView.loadUrl("javascript:set_pay_check('" + return_str + "')");
            }
        });
    }



    /**
     * 공유하기
     * 카카오톡이나, 메일, SNS ,SMS
     */
    @JavascriptInterface
    public void deep_link_share(final String str_flag,final String url){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "공유하기 시작"+url);

                // The share counter goes up on every call, before any check, even when nothing
                // ends up being shared.
                DBHelper.getInstance(main).plusShareClickCnt();
                UserInit u=DBHelper.getInstance(main).getCurrentUser();
                String uid=u.getUid();
                String share_link=u.getShare_link();
                Log.d("HybridApp", "uid:"+uid);
                Log.d("HybridApp", "share_link:"+share_link);
                // A uid of "new" skips link creation. For other users without a stored link, a
                // short dynamic link pointing at base_url is built asynchronously.
                if(!uid.equals("new")){
                    if(share_link==null||"".equals(share_link)){
                        // 남에게 보내는 링크라 이메일, uid, 푸시 토큰은 싣지 않는다
                        String to=main.getString(R.string.base_url);

                        FirebaseDynamicLinks.getInstance()
                                .createDynamicLink()
                                .setLink(Uri.parse(to))
                                .setDomainUriPrefix("https://links.example")
                                // Open links with this app on Android
                                .setAndroidParameters(
                                        new DynamicLink.AndroidParameters.Builder("com.brilanex.app")
                                                .setMinimumVersion(1)
                                                .build())
                                // Open links with this app on iOS
                                .setIosParameters(
                                        new DynamicLink.IosParameters.Builder("com.brilanex.app")
                                                .setAppStoreId("123456789")
                                                .setMinimumVersion("1.0.0")
                                                .build())
                                .buildShortDynamicLink()
                                .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                    @Override
                                    public void onSuccess(ShortDynamicLink shortDynamicLink) {
                                        // On success the link is saved with updateShareLink and
                                        // then shared, so later calls reuse it instead of building
                                        // a new one. Only a success listener is registered.
                                        Uri shortLink = shortDynamicLink.getShortLink();
                                        String  shareLink=shortLink.toString();
                                        DBHelper.getInstance(main).updateShareLink(shareLink);
                                        share_action(shareLink);

                                    }
                                });
                    }
                }
                // This test uses the value read before the async request. A call that starts link
                // creation therefore does not also share here, and the share happens in onSuccess.
                // A stored link is shared even for uid "new", since this test is outside the uid
                // check.
                if(share_link!=null&&!"".equals(share_link)){
                    share_action(share_link);

                }
            }
        });
    }

    /**
     * Public but not exposed to JavaScript; deep_link_share calls it both directly and from the
     * link callback. The message text is share_str1, the link and share_str2 joined in that order,
     * sent as plain text through a chooser titled with the delivery string.
     */
    public void share_action(final String share_link){
        UserInit u=DBHelper.getInstance(main).getCurrentUser();
        String default_lang=u.getDefault_lang();
        if(default_lang!=null&&!"".equals(default_lang)){

        }
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        msg.putExtra(Intent.EXTRA_TEXT, new StringBuffer()
                .append(main.getString(R.string.share_str1)).append(share_link)
                .append(main.getString(R.string.share_str2)).toString());
        msg.setType("text/plain");
        main.startActivity(Intent.createChooser(msg, main.getString(R.string.delivery)));
    }

    /**
     * 앱 초기 세팅 값 가져오기
     */
    @JavascriptInterface
    public void get_app_init(){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "앱 초기 세팅 가져오기");
                String r="";
                // Sends the stored AppInit as a single-quoted JSON string to set_app_init.
                AppInit app=DBHelper.getInstance(main).getAppInit();
                Gson gson = new Gson();
                r = gson.toJson(app);
                mWebView.loadUrl("javascript:set_app_init('" + r + "')");
            }
        });
    }

    /**
     * 녹음 파일의 이름과 트림 수정
     * @param _idx
     * @param file_name
     * @param _start_sec
     * @param _end_sec
     * @param _trim_yn
     */
    @JavascriptInterface
    public void update_rec_file(final String _idx,final String file_name,final String _start_sec,final String _end_sec,final String _trim_yn){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일명 및 반복구간 수정");
                // Every numeric argument is parsed before the update call, so one non-integer
                // value aborts the whole edit with nothing saved.
                DBHelper.getInstance(main).updateRecFile(Integer.parseInt(_idx),file_name,Integer.parseInt(_start_sec),Integer.parseInt(_end_sec),Integer.parseInt(_trim_yn));

                // The row is read again after saving, so rePlay gets the stored name and trim
                // values, e.g. start 5, end 20, trim 1, together with the current user. The page
                // is then told update_rec_file_complete(true).
                ServiceUtil.rePlay(DBHelper.getInstance(main).selectRecFile(Integer.parseInt(_idx)),
                        DBHelper.getInstance(main).getCurrentUser());
                mWebView.loadUrl("javascript:update_rec_file_complete(" + true + ")");
            }
        });
    }



    /**
     * 단건 재생 
     *  재생 페이지 이동
     */
    @JavascriptInterface
    public void single_play_init(final String  _idx){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "재생페이지 진입");
                Log.d("HybridApp", "녹음 단건 가져오기");
                RecFile recFile=DBHelper.getInstance(main).selectRecFile(Integer.parseInt(_idx));

                // The page first receives the record through set_rec_file. Then the single-play
                // service from getInstance is initialised with the record and the user.
                // single_init_ok is sent only after init returns.
                String r=new Gson().toJson(recFile);
                Log.d("HybridApp", r);
                mWebView.loadUrl("javascript:set_rec_file('" + r + "')");
                UserInit u=DBHelper.getInstance(main).getCurrentUser();

                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.init(recFile,u);
                mWebView.loadUrl("javascript:single_init_ok()");
            }
        });
    }
    /**
     * 싱글 재생 하기
     */
    @JavascriptInterface
    public void single_play_start(final String  _idx){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "싱글재생 시작 ");
                // The record and the user are read from the database on each start, so values
                // saved through update_rec_file are used.
                UserInit u=DBHelper.getInstance(main).getCurrentUser();
                Integer id=Integer.parseInt(_idx);
                RecFile recFile=DBHelper.getInstance(main).selectRecFile(id);
                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.startPlay(recFile,u);

            }
        });
    }

    @JavascriptInterface
    public void single_play_stop(){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "싱글 재생 중지");
                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.stopPlay();
            }
        });
    }
    @JavascriptInterface
    public void single_play_move_prev(final String  _size){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "재생페이지 몇초전");
                // The parsed count goes to move_prev as is; this method does not check its range.
                Integer size=Integer.parseInt(_size);
                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.move_prev(size);
            }
        });
    }
    @JavascriptInterface
    public void single_play_move_next(final String  _size){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "재생페이지 몇초후");
                // Same as single_play_move_prev, but the parsed count goes to move_next.
                Integer size=Integer.parseInt(_size);
                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.move_next(size);
            }
        });
    }

    /**
     * 싱글 일시 정지
     */
    @JavascriptInterface
    public void single_play_pause() {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "싱글일시정지");
                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.pausePlay();
            }
        });
    }

    /**
     * 싱글 재생 트림 수정
     * @param _start_sec
     * @param _end_sec
     */
    @JavascriptInterface
    public void single_play_update_trim(final String  _start_sec ,final String _end_sec) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "싱글재생 시작 트림 ");

                // Both bounds must parse as integers. They go to updateTrim with no order or range
                // check here.
                Integer start_sec=Integer.parseInt(_start_sec);
                Integer end_sec=Integer.parseInt(_end_sec);

                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.updateTrim(start_sec,end_sec);
            }
        });
    }

    @JavascriptInterface
    public void set_single_play_looping(final String  _looping ){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "싱글재생 시작 루핑");
                // Any value other than the exact string "0" turns looping on. For example "1",
                // "false" and "" all give true.
                boolean looping=false;
                if(!_looping.equals("0"))
                    looping=true;
                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.setLooping(looping);
            }
        });
    }

    /**
     * 싱글  볼륨 조정
     * @param _currVolume
     */
    @JavascriptInterface
    public void set_single_volume(final String _currVolume) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "재생 볼륨 조정");
                // Applies the volume to the single-play service and then saves the original string
                // through setSingleCurrentVolume. That setting is kept apart from the one
                // set_volume saves.
                Integer currVolume=Integer.parseInt(_currVolume);
                SinglePlayService service=SinglePlayService.getInstance(mWebView);
                service.setVolume(currVolume);
                //볼륨 설정 저장
                DBHelper.getInstance(main).setSingleCurrentVolume(_currVolume);
            }
        });
    }
    ///////////////////////싱글 재생 E//////////////////////////////


    /**
     * 구글 회원 가입 및 로그인
     */
    @JavascriptInterface
    public void google_login() {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "구글 로그인 ");
                // The activity performs the sign-in; nothing is returned to the page from here.
                main.googleSignIn();
            }
        });
    }

    /**
     * 로그인 여부 체크
     */
    @JavascriptInterface
    public void login_check() {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "로그인 체크 ");
                boolean is_login=false;
                String  uid="";
                String  server_uid="";
                UserInit u=DBHelper.getInstance(main).getCurrentUser();
                // Logged in means a current user row exists, and its uid and server_uid are then
                // copied in. Otherwise both stay empty, giving set_login_check(false,'','').
                if(u!=null){
                    is_login=true;
                    uid=u.getUid();
                    server_uid=u.getServer_uid();
                }
                mWebView.loadUrl("javascript:set_login_check("+is_login+ ",'"+uid+ "','"+server_uid+ "')");
            }
        });
    }


    @JavascriptInterface
    public void buy_pay_count(final String productId) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "인앱 결제 시작");
                // The product id is passed unchanged to the activity's purchaseProduct.
                main.purchaseProduct(productId);
            }
        });
    }

    /**
     * 구매  내역 불러 오기
     */
    @JavascriptInterface
    public void req_buy_list(){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "구매내역불러오기");
                List<BuyHistory> list=DBHelper.getInstance(main.getApplicationContext()).selectBuyHistories();
                // The purchase history is sent as a single-quoted JSON array string, so the page
                // parses it itself. An empty history gives '[]'.
                String r=new Gson().toJson(list);

                mWebView.loadUrl("javascript:set_req_buy_list('" + r + "')");
            }
        });
    }


    /**
     * 유투브 열기
     * 
     * @param url
     */
    @JavascriptInterface
    public void view_youtube(final String url) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "유투브 열기");

                // setPackage limits the VIEW intent to the YouTube app. If that app is not
                // installed, startActivity throws ActivityNotFoundException.
                main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.google.android.youtube"));
            }
        });
    }
    @JavascriptInterface
    public void open_url(final String url) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "url 열기");
                // Any URI the page passes is handed to the system, which chooses the app that
                // opens it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                main.startActivity(intent);
            }
        });
    }

    /**
     * history 전부 삭제
     */
    @JavascriptInterface
    public void clear_history(){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "clear_history");
                // Empties the WebView's back and forward list, so back navigation cannot return to
                // pages loaded earlier.
                mWebView.clearHistory();
            }
        });
    }

    @JavascriptInterface
    public void go_home() {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "go home");
                // Brings up the home screen with a new-task intent. The activity is not finished;
                // it only moves to the background.
                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                main.startActivity(home);
            }
        });
    }
    /**
     * 현재 언어 가져오기
     */
    @JavascriptInterface
    public void get_lang(){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "go home");
                UserInit u=DBHelper.getInstance(main).getCurrentUser();
                String default_lang=u.getDefault_lang();
                // The stored language code is sent quoted. An unset value arrives as the text
                // 'null'.
                mWebView.loadUrl("javascript:set_lang('" + default_lang + "')");
            }
        });
    }

    /**
     * 언어 변경
     */
    @JavascriptInterface
    public void change_lang( final String lang){
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "go home");

                // The language is saved first. Then the app's resources are switched to a Locale
                // built from the code, e.g. "ko" or "en", so later getString calls return that
                // language. Finally the page is told through set_change_lang.
                DBHelper.getInstance(main).updateLang(lang);
                Locale locale = new Locale(lang); // 변경할 언어
                Configuration config = new Configuration();
                config.setLocale(locale);
                main.getResources().updateConfiguration(config,main.getResources().getDisplayMetrics());

                mWebView.loadUrl("javascript:set_change_lang()");
            }
        });
    }

    /**
     * 로컬 값 & 서버 값 맞추기 위해서 다시 카운트 하기
     */
    @JavascriptInterface
    public void update_rec_count() {
        handler.post(new Runnable() {
            public void run() {
                UserInit user = DBHelper.getInstance(main.getApplicationContext()).getCurrentUser();
                // The uid is appended as a query parameter to base_url plus the init path, and the
                // server's count replaces the local one.
                String uid=user.getUid();
                // 응답은 onPostExecute 에서 받아, 기다리는 동안 UI 스레드를 막지 않는다
                new UrlUtil() {
                    @Override
                    protected void onPostExecute(JSONObject result) {
                        try {
                            if(result!=null){
                                // cnt must arrive as an Integer; another numeric type fails the
                                // cast, is printed, and leaves the stored count unchanged. A null
                                // result is ignored. On success the local free count is
                                // overwritten and the page gets set_update_rec_count with the new
                                // value.
                                Integer rec_cnt=(Integer) result.get("cnt");
                                DBHelper.getInstance(main.getApplicationContext()).updateFreeRecCount(rec_cnt);
                                mWebView.loadUrl("javascript:set_update_rec_count("+rec_cnt+ ")");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.execute( main.getString(R.string.base_url)+ main.getString(R.string.init)+"?uid=" + uid);
            }
        });
    }


    /**
     * 녹음 중단
     * 
     */
    @JavascriptInterface
    public void rec_all_stop_temp() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("AndroidBridge:", "rec_all_stop_temp");
                ServiceUtil.recAllStopTemp();
            }
        });
    }

    @JavascriptInterface
    public void init_start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("AndroidBridge:", "init_start");
                // Also called from play_rec_file. Even when called from Java, this goes through
                // the handler, so it never runs inline with the caller.
                ServiceUtil.init_start(main);
            }
        });
    }
    @JavascriptInterface
    public void new_mix() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("AndroidBridge:", "init_start");
            }
        });
    }
    @JavascriptInterface
    public void mix_play_stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d("AndroidBridge:", "mix_stop");
            }
        });
    }
    @JavascriptInterface
    public void rec_file_change_playing(final String _idxs) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "녹음 파일 삭제");

                // First clears the playing flag on every row selected with type2 "0" and
                // is_gallery "no". Then only the listed indices are marked playing. Only database
                // flags change here; no playback call is made.
                List<RecFile> tmpList=DBHelper.getInstance(main.getApplicationContext()).selectRecFiles("0",null,"no");

                for(RecFile t:tmpList){
                    DBHelper.getInstance(main.getApplicationContext()).setStop(t);
                }

                if(_idxs!=null&&!"".equals(_idxs)) {

                    String[] arr=_idxs.split(",");
                    for(String u:arr){
                        String t=u.trim();
                        // Blank items are skipped after trimming. For example "2, ,5" marks 2 and
                        // 5, and a null or empty _idxs leaves every row stopped.
                        if(t!=null&&!"".equals(t)){
                            Integer idx = Integer.parseInt(t);
                            RecFile recFile = DBHelper.getInstance(main).selectRecFile(idx);

                            DBHelper.getInstance(main.getApplicationContext()).setPlaying(recFile);
                        }
                    }
                }

                // Refreshes the page's list from page 1 with 0.
                mWebView.loadUrl("javascript:rec_list(" + 1 + "," + "0" + ")");
            }
        });
    }


    /**
     * 공유용 링크 생성
     *
     */
    @JavascriptInterface
    public void create_share_link(final String phone_number) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("AndroidBridge:", "create_share_link");
                UserInit user = DBHelper.getInstance(main.getApplicationContext()).getCurrentUser();
                String uid = user.getUid();

                // A uid of "new" gets no callback at all. Otherwise the link target is base_url
                // with phone_number appended as a query parameter as given.
                if(!uid.equals("new")){
                    String to = main.getString(R.string.base_url)+ "?phone_number="+phone_number;
                    FirebaseDynamicLinks.getInstance()
                            .createDynamicLink()
                            .setLink(Uri.parse(to))
                            .setDomainUriPrefix("https://links.example")
                            // Open links with this app on Android
                            .setAndroidParameters(
                                    new DynamicLink.AndroidParameters.Builder("com.brilanex.app")
                                            .setMinimumVersion(1)
                                            .build())
                            // Open links with this app on iOS
                            .setIosParameters(
                                    new DynamicLink.IosParameters.Builder("com.brilanex.app2")
                                            .setAppStoreId("123456789")
                                            .setMinimumVersion("1.0.0")
                                            .build())
                            .buildShortDynamicLink()
                            .addOnSuccessListener(new OnSuccessListener<ShortDynamicLink>() {
                                @Override
                                public void onSuccess(ShortDynamicLink shortDynamicLink) {

                                    Uri shortLink = shortDynamicLink.getShortLink();
                                    String  share_link=shortLink.toString();

                                   // The short link and the uid are sent to set_share_link. Unlike
                                   // deep_link_share, nothing is saved locally, so each call
                                   // builds a fresh link.
                                   mWebView.loadUrl("javascript:set_share_link('"+uid+"','"+share_link+ "')");
                                }
                            });
                }
            }
        });
    }
    /**
     * 문자열 복사
     *
     * @param str
     */
    @JavascriptInterface
    public void copy_str(final String str) {
        handler.post(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
                // The text goes to the clipboard as plain text under the label "label". A long
                // toast made with the application context confirms the copy.
                ClipData clip = ClipData.newPlainText("label", str);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(main.getApplication(), "복사되었습니다.", Toast.LENGTH_LONG).show();
            }
        });
    }



    /**
     * 결제
     *
     * @param pg_name
     * @param payment_name
     * @param product_id
     * @param amount
     * @param buyer_name
     * @param return_func
     */
    @JavascriptInterface
    public void pay_iamport(final String pg_name,final String payment_name,final String product_id,final String amount,final String buyer_name,final String return_func) {
        handler.post(new Runnable() {
            public void run() {
                String pgNameRaw = "";
                String payMethod="";
                Log.d("pay_iamport",pg_name+","+payment_name+","+product_id+","+amount+","+buyer_name+","+return_func);
                // Only two gateway keys are handled, and each maps to its PG raw name and
                // PayMethod name. Any other pg_name leaves pgNameRaw empty, and the method returns
                // below before a request is built, without a reply to the page.
                if(pg_name.equals("kakaopay")){
                    pgNameRaw=PG.kakaopay.makePgRawName("");
                    Log.d("pay_iamport",pgNameRaw);
                    payMethod=PayMethod.kakaopay.name();
                }
                if(pg_name.equals("naverpay")){
                    pgNameRaw=PG.naverpay.makePgRawName("");
                    Log.d("pay_iamport",pgNameRaw);
                    payMethod=PayMethod.naverpay.name();
                }


                if(pgNameRaw.equals("")){
                    return;
                }

                // merchant_uid is product_id, an underscore and the current epoch milliseconds.
                // For example, product p10 at time 1234 gives p10_1234, so repeated purchases of
                // one product get distinct ids.
                IamPortRequest request = IamPortRequest.builder()
                    .pg(pgNameRaw)
                    .pay_method(payMethod)
                    .name(payment_name)
                    .merchant_uid(product_id + "_" + new Date().getTime())
                    .amount(amount)
                    .buyer_name(buyer_name)
                    .build();

                // The approval callback does nothing but return Unit. The result callback logs the
                // response. When return_func is a real name (not null, empty or "undefined"), it
                // calls that page function with no arguments, so the response itself is not passed
                // to the page.
                Iamport.INSTANCE.payment("iamport", null, null, request,
                    approve -> Unit.INSTANCE,
                    response -> {
                        Log.d("IAMPORT_SAMPLE", response.toString());
                        try {
                            if(return_func!=null&&!"".equals(return_func)&&!("undefined".equals(return_func))){
                                Log.d("HybridApp", "get_pay_check return not null (" + return_func + ")");
                                mWebView.loadUrl("javascript:"+return_func+"()");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Unit.INSTANCE;
                    });

            }
        });
    }

    /**
     * 내부 파일로 이동하기
     * @param url
     */
    @JavascriptInterface
    public void move_page(final String url) {
        handler.post(new Runnable() {
            public void run() {
                    Log.d("HybridApp", "내부 파일로 이동");
                    String tmp="file:///android_asset/"+url;
                    mWebView.loadUrl(tmp);
            }
        });
    }


    /**
     * 결제용 가격 정보 가져오기
     */
    @JavascriptInterface
    public void req_product_list() {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "결제 리스트 불러오기");
                // The activity fetches the product list; this method sends nothing to the page
                // itself.
                main.getProductList();
            }
        });
    }

    @JavascriptInterface
    public void rec_attach_delete(final String _idx) {
        handler.post(new Runnable() {
            public void run() {
                Log.d("HybridApp", "첨부삭제");

                Integer idx = Integer.parseInt(_idx);

                try {
                    // updateAttach is called with the index and three nulls. No attachment files
                    // are deleted here. Any failure is printed and skips the list refresh with
                    // rec_list(1, 0, 'no').
                    DBHelper.getInstance(main).updateAttach(idx,null,null,null);
                    mWebView.loadUrl("javascript:rec_list(1, 0, 'no');");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
