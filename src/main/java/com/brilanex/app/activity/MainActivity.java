/*
 * Hosts the WebView that renders the app's web pages and connects native features to it. These
 * features are a JavaScript bridge named "HybridApp", Google sign-in followed by Firebase auth and
 * a server registration call, Play in-app purchases, and photo or video attachments picked from
 * the gallery or camera. Results go back to the page by loading "javascript:" URLs that call page
 * functions such as join_ok, set_rec_img, add_product and buy_result. State is shared through the
 * static mainWebview, static fields on Const such as edit_rec_idx and tmp_idx, and the DBHelper
 * singleton. Billing must run in order: getProductList starts the client and fills the product
 * list asynchronously, purchaseProduct can only find products after that, and each completed
 * purchase is consumed and then credited through consumeAfter.
 */
package com.brilanex.app.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brilanex.app.R;
import com.brilanex.app.etc.AndroidBridge;
import com.brilanex.app.etc.DBHelper;
import com.brilanex.app.etc.WebviewChromClient;
import com.brilanex.app.etc.WebviewClient;
import com.brilanex.app.util.CameraUtil;
import com.brilanex.app.util.Const;
import com.brilanex.app.util.FileUtil;
import com.brilanex.app.util.ImageUtil;
import com.brilanex.app.util.InitUtil;
import com.brilanex.app.util.ServiceUtil;
import com.brilanex.app.util.UrlUtil;
import com.brilanex.app.vo.AppInit;
import com.brilanex.app.vo.RecProduct;
import com.brilanex.app.vo.UserInit;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableList;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.iamport.sdk.domain.core.Iamport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener{
    /**
     * Static, so the WebView can be reached without an activity reference; onCreate reassigns it
     * every time the activity is created.
     */
    public static WebView mainWebview;
    public static WebView newWebView;
    public static View mLayout;

    private WebSettings mWebSettings;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult to route the result
     * to firebaseAuthWithGoogle.
     */
    private int RC_SIGN_IN = 1000;
    /**
     * Context and self references used inside anonymous listeners, where a bare this would refer
     * to the listener object instead of the activity.
     */
    private Context myApp = this;
    private MainActivity main = this;

    /**
     *  Google Login 객체
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     *  FireBase Authentication
     */
    private FirebaseAuth mAuth;

    /**
     * inApp billing
     */
    private BillingClient billingClient;
    /**
     * Created in inapp_billing_init and handed to the BillingClient builder; it receives the
     * outcome of every billing flow started by purchaseProduct.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener;

    /*
     * Back Press Event
     */
    private final long FINISH_INTERVAL_TIME = 2000;
    /**
     * Time of the last back press that did not exit. It starts at 0, so the first press always
     * finds a gap far above 2000 ms and only records the time.
     */
    private long backPressedTime = 0;

    String TAG = "MainActivity";

    /**
     * Play product details that matched a server product id; filled by the queryProductDetails
     * callback, read by purchaseProduct, and returned by getProductList.
     */
    private ArrayList<ProductDetails> productDetails = new ArrayList<ProductDetails>();
    /**
     * Products from the server's "products" endpoint, each with a pid and an added count;
     * consumeAfter looks up the count to credit after a purchase.
     */
    private ArrayList<RecProduct> serverProductList = new ArrayList<RecProduct>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        // Registers this activity with the Iamport SDK singleton before any layout or WebView
        // setup.
        Iamport.INSTANCE.init(this);

        //Default Setting
        setContentView(R.layout.activity_main);
        Log.d(TAG,"onCreate1");

        Log.d(TAG,"onCreate2");

        // 언어초기
        UserInit userInit = DBHelper.getInstance(getApplicationContext()).getCurrentUser();
        Log.d(TAG,"onCreate3");

        // A null or empty stored language means none has been chosen yet. The device language is
        // saved for later launches and the current resources are left as they are; otherwise the
        // stored language is forced onto this activity's resources.
        String default_lang = userInit.getDefault_lang();
        Log.d(TAG,String.valueOf(default_lang));
        if (default_lang == null || "".equals(default_lang)) {
            String lang = Locale.getDefault().getLanguage();
            DBHelper.getInstance(getApplicationContext()).updateLang(lang);
        } else {
            // 다국어적용
            Locale locale = new Locale(default_lang);
            // The Configuration holds only the locale and is applied before any getString call
            // below, so string resources read later in onCreate resolve in the chosen language.
            Configuration config = new Configuration();
            config.setLocale(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }

        Log.d(TAG,"onCreate4");

        // Webview Data
        mLayout = findViewById(R.id.mLayout);
        // Stored in the static field so other code and later callbacks in this class all load
        // JavaScript into this same WebView.
        mainWebview = findViewById(R.id.mWebview);

        mWebSettings = mainWebview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);                        //broswerview 내에서 javascript 실행
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);    //javascript가 window.open()을 사용할 수 있도록 설정
        // Multiple-window support and automatic window opening let page scripts call window.open;
        // how new windows are shown is left to the chrome client set below.
        mWebSettings.setSupportMultipleWindows(true);                   // 멀티윈도우 사용할 수 있도록 설정
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);             // 브라우저 캐시 허용 여부
        mWebSettings.setDomStorageEnabled(true);                        // 로컬저장소 허용 여부
        mWebSettings.setAllowFileAccess(true);                          // 브라우저의 파일 엑세스 허용 여부
        mWebSettings.setGeolocationEnabled(true);                       // 위치정보 사용 여부
        mWebSettings.setSaveFormData(false);                            // 폼에 입력된 텍스트 데이터에 대해 캐시 허용 여부
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setTextZoom(100);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setSupportZoom(false);

        // These two calls come after the earlier true settings and override them, so the final
        // values for wide viewport and overview mode are both false.
        mWebSettings.setUseWideViewPort(false);
        mWebSettings.setLoadWithOverviewMode(false);

        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setAllowContentAccess(true);
        mWebSettings.setAllowFileAccessFromFileURLs(true);
        mWebSettings.setAllowUniversalAccessFromFileURLs(true);
        //새창열기 허용
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);


        // Page scripts see the AndroidBridge instance as window.HybridApp; the bridge receives
        // both the WebView and this activity.
        mainWebview.addJavascriptInterface(new AndroidBridge(mainWebview,main), "HybridApp");
        mainWebview.setWebViewClient(new WebviewClient());

        mainWebview.setWebChromeClient(new WebviewChromClient());



        Log.d(TAG,"onCreate5");
        // Picks the start page. A launch intent with a non-empty "move" extra, for example
        // move="1", opens qna_url instead; a missing or empty "move" keeps webview_url.
        String target_url = getString(R.string.webview_url);
        Bundle extras = getIntent().getExtras();

        if(extras != null) {
            if(extras.getString("move") != null && !extras.getString("move").equalsIgnoreCase("")) {
                target_url = getString(R.string.qna_url);
            }
        }

        Log.d(TAG,"onCreate6");
        // Loaded after every WebSettings call and after the bridge and clients are attached, so
        // the first page already has JavaScript and HybridApp available.
        mainWebview.loadUrl(target_url);

        Log.d(TAG,"onCreate7");

        // google login
        setGoogleLogin();
        Log.d(TAG,"onCreate8");

        // firebase-dynamic-links
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    // Runs on this activity's thread once the dynamic-link lookup for the launch
                    // intent succeeds; pendingDynamicLinkData is null when the intent carried no
                    // link.
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        FirebaseAuth auth = FirebaseAuth.getInstance();
                        FirebaseUser user = auth.getCurrentUser();

                        // Uri.getBooleanQueryParameter returns false when phone_number is absent
                        // and also when its value is "false" or "0". Any other value, such as a
                        // real number, enters the branch.
                        if(deepLink != null && deepLink.getBooleanQueryParameter("phone_number", false)) {
                            // 회원가입이 있을때
                            String guest_phone_number = deepLink.getQueryParameter("phone_number");
                            String guest_uid = "";

                            DBHelper.getInstance(main).getAppInit();
                            UserInit userInit = DBHelper.getInstance(main).getCurrentUser();
                            // The visitor uid comes from the locally stored current user, not from
                            // the FirebaseUser read above.
                            guest_uid = userInit.getUid();

                            // 응답은 onPostExecute 에서 받아, 기다리는 동안 UI 스레드를 막지 않는다
                            new UrlUtil() {
                                // UrlUtil performs the request off the UI thread and delivers the
                                // parsed JSON here; a null object means no usable response and is
                                // skipped.
                                @Override
                                protected void onPostExecute(JSONObject jsonObject) {
                                    try {
                                        if(jsonObject != null) {
                                            boolean result = (Boolean) jsonObject.get("result");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.execute(getString(R.string.base_url) + getString(R.string.free_share) + "?phone_number=" + guest_phone_number + "&visitor_uid=" + guest_uid);
                        }
                    }
                });
        Log.d(TAG,"onCreate9");
    }




    @Override
    public void onBackPressed() {
        // With page history the WebView steps back. Otherwise two presses within 2000 ms are
        // needed to exit: a press at 10000 ms is recorded, a press at 11500 ms (gap 1500) exits,
        // and a press at 12500 ms (gap 2500) only records again.
        Log.d("onBackPressed","can:" + mainWebview.canGoBack());
        if (mainWebview.canGoBack()) {
            mainWebview.goBack();
        } else if (System.currentTimeMillis() - backPressedTime <= FINISH_INTERVAL_TIME) {
            // 뒤로 갈 곳이 없으면 2초 안에 두 번 눌러 나간다
            super.onBackPressed();
        } else {
            backPressedTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code resumes the action that asked for permission, but only when the first
        // result is a grant. A denial, or an empty result array from a cancelled request, does
        // nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if ( requestCode == Const.REQUECT_CODE_AUDIO_RECORD_START ) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ServiceUtil.startRecord(mainWebview,main);
            }
        }
        if ( requestCode == Const.REQUECT_PLAY_START) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The record index was stashed as a string in Const.tmp_idx before the permission
                // request; it must be numeric, because parseInt throws on any other text.
                if(Const.tmp_idx != null && !Const.tmp_idx.equals("")) {
                    Integer rec_idx = Integer.parseInt(Const.tmp_idx);
                    ServiceUtil.play(mainWebview,main,rec_idx);
                }
            }
        }
        if ( requestCode == Const.REQUECT_CAMERA_START) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera is opened only while Const.edit_rec_idx still names the record being
                // edited, because the photo result is stored under that index.
                if(Const.edit_rec_idx != null) {
                    CameraUtil.takePhoto(main);
                }
            }
        }
    }


    // 사진첨부
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch matches a request code with RESULT_OK, except sign-in, which is checked on
        // request code alone. The gallery, camera and video branches all copy media into a folder
        // named after Const.edit_rec_idx, record it in the DB, and send a base64 preview to the
        // page's set_rec_img.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Const.REQUEST_PICK_FROM_ALBUM && resultCode == RESULT_OK) {
            Log.d("onActivityResult:",String.valueOf(data));
            // A missing intent or URI returns before any copy and leaves Const.edit_rec_idx
            // unchanged.
            if( data == null || data.getData() == null){
                return;
            }

            Cursor cursor = null;
            try {
                /*
                 *  Uri 스키마를
                 *  content:/// 에서 file:/// 로  변경한다.
                 */
                String[] proj = { MediaStore.Images.Media.DATA };

                Uri selectedImageUri = data.getData();

                // Asks the content resolver for the DATA column, a filesystem path. A null cursor
                // or a missing column ends in the catch block, and the finally block still closes
                // any cursor that was opened.
                cursor = getContentResolver().query(selectedImageUri, proj, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();


                String attachpath = cursor.getString(column_index);
                // 경로나 형식을 모르면 이미지가 아닌 것으로 보고 경고한다
                String mimetype =  getMimetype(attachpath);
                // The type is guessed from the path's extension only. For example, ".../photo.jpg"
                // gives "jpg", which maps to "image/jpeg" and passes; a null path gives a null
                // type and shows the warning.
                if(mimetype != null && mimetype.startsWith("image")) {
                    File cfile = new File(attachpath);
                    File filedir = getFilesDir();
                    // Attachments live in the app's internal files directory, one subfolder per
                    // record index, for example filesDir/12/photo.jpg when edit_rec_idx is 12.
                    File dirfile = new File(filedir.getAbsolutePath() + "/" + Const.edit_rec_idx );
                    if (!dirfile.exists()) {
                        dirfile.mkdirs();
                    }
                    String attFilename = cfile.getName();
                    String attachpath2 = filedir.getAbsolutePath() + "/" + Const.edit_rec_idx + "/" + attFilename;
                    File attachfile = new File(attachpath2);
                    // The picked file is copied so that the stored path points into app storage
                    // rather than at the gallery original.
                    FileUtil.filecopy(cfile, attachfile);
                    attachpath = attachpath2;

                    // DB 처리 Attach 첨부
                    DBHelper.getInstance(main).updateAttach(Const.edit_rec_idx, "image", "", attachpath);

                    String bitmapStr = ImageUtil.getBase64String(attachpath2, 200);
                    mainWebview.loadUrl("javascript:set_rec_img('image'," + Const.edit_rec_idx + ",'" + bitmapStr + "')");
                    // Cleared so that a later picker or camera result cannot attach to this record
                    // by accident.
                    Const.edit_rec_idx = null;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("경고");
                    builder.setMessage("이미지를 선택해주세요");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            return;
                        }
                    });
                    builder.show();
                    // Returning here skips the reset of Const.edit_rec_idx, so the user can pick
                    // again for the same record.
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (requestCode == Const.REQUEST_PICK_FROM_CAMERA && resultCode == RESULT_OK) {
            // The camera returns only a small bitmap in the "data" extra, and that bitmap is what
            // gets saved, not a full-size photo file.
            Bitmap thumbnailBitmap = (Bitmap) data.getExtras().get("data");
            OutputStream outstream;
            try{
                File file2 = getFilesDir();
                File dirfile = new File(file2.getAbsolutePath() + "/" + Const.edit_rec_idx);
                if(!dirfile.exists()){
                    dirfile.mkdirs();
                }

                // The file name is the current epoch milliseconds plus ".jpg", which keeps names
                // distinct between captures.
                String filename = System.currentTimeMillis()+".jpg";
                String realpath = file2.getAbsolutePath() + "/" + Const.edit_rec_idx + "/" + filename;
                outstream = new FileOutputStream(realpath);

                // Saved at JPEG quality 100 before the DB update, so the stored path already has
                // the image written.
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG,100,outstream);

                outstream.close();

                DBHelper.getInstance(main).updateAttach(Const.edit_rec_idx, "image", "", realpath);

                String bitmapStr = ImageUtil.getBase64String(realpath,200);
                mainWebview.loadUrl("javascript:set_rec_img('image'," + Const.edit_rec_idx + ",'"+bitmapStr+"')");
                Const.edit_rec_idx = null;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == Const.REQUEST_PICK_VIDEO_FROM_ALBUM && resultCode == RESULT_OK) {
            if(data == null || data.getData() == null){
                return;
            }
            try{

                Uri uri = data.getData();
                String[] result = {MediaStore.Video.Media.DATA};
                // managedQuery ties the cursor to the activity's lifecycle, which is why this
                // branch does not close it.
                Cursor cursor = managedQuery(uri,result,null,null,null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                cursor.moveToFirst();

                String video_path = cursor.getString(column_index);
                Log.d("video_path:",String.valueOf(video_path));
                String mimetype =  getMimetype(video_path);
                if(mimetype != null && mimetype.startsWith("video")) {

                    File cfile = new File(video_path);
                    String attFilename = cfile.getName();

                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(video_path);
                    // getFrameAtTime takes microseconds, so 1000000 requests the frame nearest the
                    // one-second mark to use as the thumbnail.
                    Bitmap thumbnailBitmap = mediaMetadataRetriever.getFrameAtTime(1000000);
                    mediaMetadataRetriever.release();
                    OutputStream outstream;
                    File filedir = getFilesDir();
                    File dirfile = new File(filedir.getAbsolutePath() + "/" + Const.edit_rec_idx);
                    if (!dirfile.exists()) {
                        dirfile.mkdirs();
                    }
                    String attachpath = filedir.getAbsolutePath() + "/" + Const.edit_rec_idx + "/" + attFilename;
                    File attachfile = new File(attachpath);
                    // The video itself is copied under its own name; the thumbnail is written
                    // beside it under a "<millis>.jpg" name.
                    FileUtil.filecopy(cfile, attachfile);
                    String thumb_filename = System.currentTimeMillis() + ".jpg";
                    String thumb_path = filedir.getAbsolutePath() + "/" + Const.edit_rec_idx + "/" + thumb_filename;
                    outstream = new FileOutputStream(thumb_path);
                    thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outstream);
                    // 스트림 종료
                    outstream.close();
                    Log.d("path:",attachpath);
                    // DB 처리 Attach 첨부
                    DBHelper.getInstance(main).updateAttach(Const.edit_rec_idx, "video", attachpath, thumb_path);

                    String bitmapStr = ImageUtil.getBase64String(thumb_path, 200);
                    mainWebview.loadUrl("javascript:set_rec_img('video'," + Const.edit_rec_idx + ",'"+bitmapStr+"')");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("경고");
                    builder.setMessage("동영상을 선택해주세요");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            return;
                        }
                    });
                    builder.show();
                    // As in the image branch, a non-video pick returns before the reset below, so
                    // the record stays selected.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached after a successful attach or after an exception, so either way the record
            // index is released.
            Const.edit_rec_idx = null;
        }
        if (requestCode == RC_SIGN_IN) {

            // getResult throws ApiException when the Google sign-in failed or was cancelled; only
            // a returned account goes on to Firebase.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.w(TAG, "Google sign in success");
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }




    /** Process for google loging */
    private void setGoogleLogin() {
        // An ID token is requested because firebaseAuthWithGoogle builds the Firebase credential
        // from account.getIdToken().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage connects and disconnects the client with this activity's lifecycle and
        // sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mAuth = FirebaseAuth.getInstance();
    }

    public void googleSignIn() {
        // The result of this intent returns to onActivityResult under RC_SIGN_IN.
        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);

        startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * Connection failures are ignored, so the only visible outcome of a failed connection is a
     * sign-in that never succeeds.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Firebase accepts the Google ID token alone; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        // The listener is bound to this activity, so it is not called after the activity stops.
        // Only a successful sign-in reaches login_ok.
        mAuth.signInWithCredential(credential).addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "signInWithCredential:success");
                    login_ok();
                } else {
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                }
            }
        });

    }

    public void login_ok() {
        // Called after a successful sign-in, so the current user is expected to be set. The
        // server's join-init endpoint is called with the Firebase uid, and its reply becomes the
        // local user records.
        final FirebaseUser user = mAuth.getCurrentUser();

        // A new Volley request queue is created on every call; the response and error listeners
        // run on the main thread.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        String baseUrl = getResources().getString(R.string.base_url);
        String joinInitUrl = getResources().getString(R.string.join_init_url);
        String registerUrl =  baseUrl + joinInitUrl;
        registerUrl = registerUrl + "?uid=" + user.getUid();
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, registerUrl, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    String firebase_uid = user.getUid();
                    // The messaging token can be null. escapeJs turns null into the text null,
                    // which is then quoted, so join_ok receives the string 'null'.
                    String firebase_token = FirebaseInstanceId.getInstance().getToken();
                    String firebase_email = user.getEmail();
                    String display_name = user.getDisplayName();
                    String phone_number = user.getPhoneNumber();

                    // The reply must contain "uuid" and "buy_count". If either is missing, a
                    // JSONException lands in the empty catch, so nothing is stored and join_ok is
                    // never called.
                    String server_uid = response.getString("uuid");
                    Integer buyCount = response.getInt("buy_count");


                    UserInit userInitNew = new UserInit();
                    userInitNew.setUid(firebase_uid);
                    userInitNew.setServer_uid(server_uid);
                    userInitNew.setEmail(firebase_email);
                    userInitNew.setDisplay_name(display_name);
                    userInitNew.setPhone_number(phone_number);
                    userInitNew.setFree_rec_count(0);
                    // The server's purchase count becomes the paid record count; the free count
                    // and volume fields start from fixed values.
                    userInitNew.setPay_rec_count(buyCount);
                    userInitNew.setUse_yn(1);
                    userInitNew.setCurr_volume(0);
                    userInitNew.setSingle_curr_volume(20);

                    DBHelper.getInstance(main).insertUserInit(userInitNew);

                    AppInit appInit = new AppInit();
                    appInit.setUid(firebase_uid);
                    appInit.setEmail(firebase_email);
                    appInit.setToken(firebase_token);
                    DBHelper.getInstance(main).insertAppInit(appInit);


                    // Every value is escaped for a single-quoted JavaScript literal, so a display
                    // name such as O'Neil reaches join_ok intact as O\'Neil.
                    mainWebview.loadUrl("javascript:join_ok('" + escapeJs(firebase_uid) + "','" + escapeJs(server_uid) + "','" + escapeJs(firebase_token) + "','" + escapeJs(firebase_email) + "','" + escapeJs(display_name) + "','" + escapeJs(phone_number) + "')");
                }
                catch (Exception e){

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
            }
        });
        requestQueue.add(req);
    }

    private void inapp_billing_init() {
        // inapp
        Log.d("inapp_billing_init","start");
        // Receives the outcome of each billing flow. On OK, every purchase is consumed and then
        // credited; a cancellation or any other response code only shows a toast.
        purchasesUpdatedListener =  new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("inapp_billing_init","결제완료");
                if (billingResult.getResponseCode()  == BillingClient.BillingResponseCode.OK && purchases != null) {
                    String productId;
                    String purchaseToken;
                    for (Purchase purchase : purchases) {
                        purchaseAlwaysItem(purchase);
                        // Only the first product of each purchase is credited, and the order id,
                        // not the purchase token, is what consumeAfter receives and stores.
                        productId = purchase.getProducts().get(0);
                        purchaseToken = purchase.getOrderId();
                        main.consumeAfter(productId,purchaseToken);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(main, "상품 주문이 취소되었습니다", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(main, "구매요청이 실패했습니다 " + billingResult.getResponseCode(), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // A new client is built on every call, with the purchase listener attached so results from
        // launchBillingFlow arrive there.
        billingClient = BillingClient.newBuilder(MainActivity.this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    Log.d("inapp_billing_init","onBillingSetupFinished");
                    // The product query runs inside the setup callback, so it only starts after a
                    // successful connection; its checked exceptions are rethrown unchecked.
                    try {
                        // QueryProductDetailsParams 초기화
                        queryProductDetails();
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    } catch (ExecutionException e) {
                        throw new RuntimeException(e);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged, with no reconnection attempt.
                Log.d("inapp_billing_init","onBillingServiceDisconnected");
            }
        });
    }
    /**  쿼리 */
    private void queryProductDetails() throws JSONException, ExecutionException, InterruptedException {
        // setProducts blocks this thread until the server product list arrives; only ids from that
        // list are then requested from Play as one-time INAPP products.
        Log.d("inapp_billing_init","서버 상품 가져오기 시작");
        setProducts();
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (RecProduct product : serverProductList) {
            Log.d("inapp_billing_init", "요청 보낼 상품아이디:" + product.getPid());
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product.getPid())
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();


        // Keeps only Play products whose id matches a server pid. For example, server ids [a, b]
        // and Play results [b, c] leave productDetails as [b]; the inner break adds each Play
        // product at most once.
        ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult,
                                                 List<ProductDetails> productDetailsList) {
                Log.d("inapp_billing_init", "onProductDetailsResponse billingResult:" + billingResult.toString());
                Log.d("inapp_billing_init", "onProductDetailsResponse cnt:" + productDetailsList.size());
                // process returned productDetailsList
                for(ProductDetails productDetails:productDetailsList) {
                    for (RecProduct product : serverProductList) {
                        Log.d("inapp_billing_init", "서버상품아이디:" + product.getPid() + ",구글상품아이디:" + productDetails.getProductId());
                        if(productDetails.getProductId().equals(product.getPid())) {
                            main.productDetails.add(productDetails);
                            break;
                        }
                    }
                }
                // 리턴 받은후 웹뷰 UI 멤버 추가 호출

                mainWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("product load complete","start");
                        for(ProductDetails productDetails : productDetails) {
                            String product_id = productDetails.getProductId();
                            String product_name = productDetails.getTitle();
                            String product_desc = "";
                            // The price string is the formatted price followed by the ISO currency
                            // code, for example "₩1,200 KRW"; INAPP products carry one-time offer
                            // details.
                            String product_price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + " " + productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                            mainWebview.loadUrl("javascript:add_product('"+product_id+"', '"+product_name+"', '"+product_desc+"', '"+product_price+"')");
                        }
                    }
                });
            }
        };
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    private void setProducts() throws JSONException, ExecutionException, InterruptedException {
        // Both lists are cleared first, so each billing setup rebuilds them instead of appending
        // duplicates.
        main.productDetails.clear();
        main.serverProductList.clear();
        UrlUtil urlUtil = new UrlUtil();
        String url = getString(R.string.base_url)+"products";
        // execute(...).get() waits for the asynchronous request to finish, so this call blocks its
        // thread until the JSON arrives or fails.
        JSONObject jsonObject = urlUtil.execute(url).get();

        // Expects a "list" array whose entries hold a "p_id" string and a "p_rec_add" integer; a
        // missing key throws JSONException to the caller.
        JSONArray jsonArr =  jsonObject.getJSONArray("list");
        for(int i = 0; i < jsonArr.length(); i++){
            JSONObject tmpObject = jsonArr.getJSONObject(i);
            String p_id = tmpObject.getString("p_id");
            Integer p_rec = tmpObject.getInt("p_rec_add");
            RecProduct product = new RecProduct();
            product.setPid(p_id);
            product.setPRecAdd(p_rec);
            Log.d("setProducts", "가져온상품아이디:" + p_id);
            main.serverProductList.add(product);
        }
    }

    /**
     * Consumes the purchase so the same product can be bought again; the consume result code is
     * read but not acted on.
     */
    void purchaseAlwaysItem(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                billingResult.getResponseCode();
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    public void purchaseProduct(String product_id) {
        ProductDetails products = null;
        // Looks only in productDetails, which is empty until the asynchronous query from
        // getProductList has finished, so earlier calls end in the "no such product" toast.
        for(ProductDetails tmpProd : productDetails) {
            if(tmpProd.getProductId().equals(product_id)) {
                products = tmpProd;
                break;
            }
        }
        if(products == null) {
            Toast.makeText(main, "존재 하지 않는 상품입니다", Toast.LENGTH_SHORT).show();
            return;
        }

        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(products)
                                .build()
                );

        // One ProductDetailsParams per flow. A non-OK launch result shows a toast here; an OK
        // result means the Play sheet opened, and its outcome arrives in purchasesUpdatedListener.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

                // Launch the billing flow
        BillingResult 결과 = billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
        if(결과.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            showToast("구매요청이 실패했습니다");
        }
    }

    public void consumeAfter(String product_id, String purchaseToken) {
        // Defaults to 10 when the product id is not in the server list; otherwise the server's
        // count is used, for example p_rec_add 30 credits 30.
        String p_add_rec = "10";
        for(RecProduct product : serverProductList) {
            if(product_id.equals(product.getPid())) {
                p_add_rec = String.valueOf(product.getPRecAdd());
                break;
            }
        }
        // 녹이적립
        DBHelper.getInstance(main).updateRecCount("pay",Integer.parseInt(p_add_rec));
        // 구매성공

        UserInit userInit = DBHelper.getInstance(main).getCurrentUser();

        String uid = userInit.getUid();
        String server_uid = userInit.getServer_uid();
        // The purchase is credited to the paid count first, then recorded in the buy history
        // together with the id passed in as purchaseToken.
        DBHelper.getInstance(main).insertBuyHistory(product_id,purchaseToken,p_add_rec);

        // The credited count is passed as a bare number, while the ids are quoted strings.
        mainWebview.loadUrl("javascript:buy_result('"+uid+"','"+server_uid+"','"+product_id+"','"+purchaseToken+"',"+p_add_rec+")");
        showToast("구매 완료되었습니다");
    }
    private String getExtension(String uri) {
        // Takes everything after the last dot: "a/b.mp4" gives "mp4". With no dot, lastIndexOf
        // returns -1 and the whole string is used as the extension.
        int dot = uri.lastIndexOf(".");
        return uri.substring(dot + 1, uri.length());
    }

    public String getMimetype(String uri) {
        // 경로가 없으면 형식도 모른다
        if (uri == null) return null;
        // A null path returns null earlier, so getExtension is never given null.
        String extension = getExtension(uri);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        // The same InitUtil call runs on both resume and pause, so it is applied every time the
        // activity enters or leaves the foreground.
        InitUtil.set_count_init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");

        InitUtil.set_count_init(this);
    }

    private void showToast(String msg){
        // Uses the stored activity context and the long duration for all messages shown through
        // this helper.
        Toast.makeText(myApp,msg,Toast.LENGTH_LONG).show();
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // Null becomes the bare word null, which callers wrap in quotes. Backslashes are doubled
        // before quotes are escaped, so the backslashes added for quotes are not doubled again.
        if (value == null) {
            return "null";
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public List<ProductDetails> getProductList() {
        // Starts a new billing connection and returns immediately, before the asynchronous query
        // fills the list. A first call returns an empty list; later fills show through the same
        // list object.
        inapp_billing_init();

        return productDetails;
    }


}
