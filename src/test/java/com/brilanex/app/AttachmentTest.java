/*
 * Drives the attachment flows through the page's HybridApp bridge and checks what the page is
 * told, what the database keeps and what files appear. Album and video picks are answered by a
 * content provider registered under the authority pick, whose query hands back the URI's path as
 * the file location; camera capture runs only after the permission result arrives; the image
 * viewer's menu title follows the stored language and its rotate item rewrites the file turned 90
 * degrees.
 */
package com.brilanex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;

import com.brilanex.app.activity.ImageViewActivity;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.vo.RecFile;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends AppTestBase {

    static Bitmap bitmap(int w, int h) {
        return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes into the cache dir, outside filesDir where the app keeps its copies; with a null
     * bitmap the file is empty, so it is not an image.
     */
    static File file(String name, Bitmap b) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (b != null) b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Inserts a bare row with type2 "0" and save_path x.mp3 and returns its idx.
     */
    static int clip() {
        RecFile r = new RecFile();
        r.setType2("0");
        r.setSave_path("x.mp3");
        return db().insertRecFile(r);
    }

    /** 앨범이 고른 파일: content://pick/<경로> 의 DATA 열이 그 경로다. */
    static void pick(MainActivity main, File f) {
        // Consumes the picker launch that the bridge call just started, so each pick answers its
        // own request.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, req.intent.getAction());
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pick" + f.getPath())));
        idle();
    }

    @Test
    public void albumAndVideoAttach() throws Exception {
        ShadowContentResolver.registerProviderInternal("pick", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                // One row under whatever columns the caller asked for; with a single DATA column
                // that row is just the path.
                MatrixCursor c = new MatrixCursor(p);
                c.addRow(new Object[] {u.getPath()});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        MainActivity main = startMain();
        int idx = clip(), v = clip();
        // The app copies a picked image to filesDir/<idx>/<name>, here filesDir/1/p.png if idx is
        // 1.
        String copy = main.getFilesDir() + "/" + idx + "/p.png";
        bridge().get_image_album("" + idx);
        idle();
        pick(main, file("p.png", bitmap(400, 100)));
        assertTrue(lastJs("set_rec_img").startsWith("javascript:set_rec_img('image'," + idx + ",'data:image/png;base64,"));
        assertEquals(copy, db().selectRecFile(idx).getAttach_img_path());
        assertTrue(new File(copy).exists());

        // 이미지가 아닌 파일: 경고만 하고 그대로
        bridge().get_image_album("" + idx);
        idle();
        pick(main, file("t.txt", null));
        assertEquals("이미지를 선택해주세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(copy, db().selectRecFile(idx).getAttach_img_path());
        // 형식을 알 수 없는 파일도 경고한다
        ShadowAlertDialog.reset();
        // The reset above means the next assertion can only pass on a dialog raised by this pick.
        bridge().get_image_album("" + idx);
        idle();
        pick(main, file("u.zzz", null));
        assertEquals("이미지를 선택해주세요", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // 앨범이 알려준 이미지 파일이 없다: 복사가 실패하니 첨부는 그대로
        bridge().get_image_album("" + idx);
        idle();
        pick(main, new File(main.getCacheDir(), "gone.png"));
        assertEquals(copy, db().selectRecFile(idx).getAttach_img_path());

        bridge().get_video_album("" + v);
        idle();
        File mp4 = file("m.mp4", null);
        // Registers a frame for this path so the thumbnail read on the video returns an 8x8
        // bitmap.
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 1000000, bitmap(8, 8));
        pick(main, mp4);
        assertTrue(lastJs("set_rec_img").startsWith("javascript:set_rec_img('video'," + v + ",'data:image/png;base64,"));
        bridge().show_rec_video("" + v);
        idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("video/*", view.getType());
        // The viewer gets the copy under filesDir/<v>, not the picked file in the cache dir.
        assertEquals(main.getFilesDir() + "/" + v + "/m.mp4", view.getData().toString()); // 앱에 복사한 파일

        bridge().rec_attach_delete("" + idx);
        // Asked after the delete, the video row still gives the page its thumbnail, so the delete
        // touched only idx.
        bridge().get_rec_img("" + v);
        idle();
        assertNull(db().selectRecFile(idx).getAttach_img_path());
        assertTrue(lastJs("set_rec_img").startsWith("javascript:set_rec_img('video'," + v + ",'data:"));
    }

    @Test
    public void cameraAfterPermission() throws Exception {
        MainActivity main = startMain();
        int idx = clip();
        bridge().get_image_camera("" + idx);
        idle();
        // The permission request shows up as a started activity whose extra names the permissions,
        // here CAMERA first.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getNextStartedActivityForResult().intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // 0 is PERMISSION_GRANTED; the request code comes from the recorded request so the app
        // matches it.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
        // A camera app returns its thumbnail as the data extra; the app saves it and sends it on
        // as a PNG data URL.
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap(8, 8)));
        assertTrue(lastJs("set_rec_img").startsWith("javascript:set_rec_img('image'," + idx + ",'data:image/png;base64,"));
        assertTrue(new File(db().selectRecFile(idx).getAttach_img_path()).exists());
    }

    @Test
    public void imageViewerMenuAndRotate() throws Exception {
        MainActivity main = startMain();
        int idx = clip();
        File img = file("r.png", bitmap(40, 10));
        db().updateAttach(idx, "image", "", img.getPath());
        bridge().get_rec_img_popup("" + idx);
        idle();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String[] langs = {"ko", "sp", "ja", "en", "ar", "zh", "fr"};
        // Expected title for each code in langs, index by index; fr expects the same text as ko.
        String[] titles = {"회전", "vuelta", "回転", "Rotation", "تناوب", "旋转", "회전"};
        for (int i = 0; i < langs.length; i++) {
            db().updateLang(langs[i]);
            Menu menu = new RoboMenu(viewer);
            // A fresh menu each pass, so the title reflects the language just stored.
            viewer.onCreateOptionsMenu(menu);
            assertEquals(titles[i], menu.getItem(0).getTitle().toString());
        }
        shadowOf(viewer).clickMenuItem(R.id.rotate_btn);
        Bitmap b = BitmapFactory.decodeFile(img.getPath()); // 90도 돌려 다시 썼다
        // Width and height swap: the 40x10 file reads back as 10x40.
        assertEquals("10x40", b.getWidth() + "x" + b.getHeight());
    }
}
