/*
 * Checks the app's exchanges with the backend: the forced update on an older version, network kind
 * and the 204 online check, uploading an achieved clip, refreshing the record count without
 * blocking the UI, reporting a shared-link visit once per install, and listing products the store
 * knows. Tests that need an account first register a random uid through knownUid, so they share no
 * server state; JavaScript sent to the page is read back through lastJs.
 */
package com.brilanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.brilanex.app.activity.IntroActivity;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.vo.RecFile;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest extends AppTestBase {

    /** A uid the backend knows, stored as this install's uid. */
    private static String knownUid() {
        // Random so each test gets its own record on the backend; the 9 shows up later as the free
        // record count.
        String uid = UUID.randomUUID().toString();
        backend.setCounts(uid, 9, 1);
        db().updateUid(uid);
        return uid;
    }

    @Test
    public void olderInstalledVersionShowsUpdateDialog() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The installed versionName becomes 0.9, older than the store's 1.0.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        run(3000);
        // The version check finishes on another thread, so the looper runs until the dialog
        // appears.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Not cancelable, so Back cannot dismiss it and continue into the app.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.brilanex.app", store.getDataString());
        // Choosing update sends the user to the store page and closes the intro instead of
        // starting MainActivity.
        assertTrue(intro.isFinishing());

        // 1.0 은 가게의 1.0.0 과 같은 버전이라 그대로 시작한다
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        assertEquals(MainActivity.class.getName(), launchIntro().getComponent().getClassName());
    }

    @Test
    public void networkKindAndOnlineCheck() throws IOException {
        // Created only, so the checks below call its methods directly.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).create().get();
        ConnectivityManager cm = (ConnectivityManager) intro.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        assertEquals(IntroActivity.WIFI_STATE, intro.getWhatKindOfNetwork(intro));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true));
        assertEquals(IntroActivity.MOBILE_STATE, intro.getWhatKindOfNetwork(intro));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(IntroActivity.NONE_STATE, intro.getWhatKindOfNetwork(intro));

        // 연결 확인 주소를 이 기기의 프록시로 돌려, 204 와 (로그인 페이지 같은) 200 을 차례로 답한다
        int[] status = {204};
        // Port 0 lets the system pick a free loopback port.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", ex -> {
            // For 204 the length -1 means no body; 0 means a chunked body, used for the 200 page.
            ex.sendResponseHeaders(status[0], status[0] == 204 ? -1 : 0);
            ex.close();
        });
        proxy.start();
        ProxySelector before = ProxySelector.getDefault();
        // Every URI is routed to the local server, so isOnline's request lands here whatever host
        // it names.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            assertTrue(intro.isOnline());
            status[0] = 200;
            // 200 is not 204, as with a captive login page, so the check fails.
            assertFalse(intro.isOnline());
            proxy.stop(0);
            // With the server stopped the connection fails, and that exception also reads as
            // offline.
            assertFalse(intro.isOnline());
        } finally {
            // Puts the JVM-wide selector back so later tests get the previous one.
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void achievedClipIsSentToBackend() throws Exception {
        MainActivity main = startMain();
        knownUid();
        File clip = new File(main.getFilesDir(), "clip.mp3");
        // Four bytes, so the uploaded copy can be matched by its length of 4.
        Files.write(clip.toPath(), new byte[] {1, 2, 3, 4});
        RecFile rf = new RecFile();
        rf.setSave_path(clip.getPath());
        rf.setType2("1");
        rf.setStart_sec(0);
        rf.setEnd_sec(1000);
        int idx = db().insertRecFile(rf);

        bridge().send_server_rec_file(String.valueOf(idx));
        waitUntil(() -> lastJs("set_ach_send_result") != null);
        String achDate = db().selectRecFile(idx).getAch_date();
        assertNotNull(achDate);
        // Success passes true, the idx and the ach_date just stored, and the string ends in a
        // space.
        assertEquals("javascript:set_ach_send_result(true," + idx + ",'" + achDate + "'); ", lastJs("set_ach_send_result"));
        // The backend names saved uploads after the form field and the original file name.
        File[] sent = backend.uploadDir().listFiles((dir, name) -> name.endsWith("_save_path_file_clip.mp3"));
        assertEquals(1, sent.length);
        assertEquals(4, sent[0].length());

        // 백엔드가 모르는 uid 는 거절된다
        RecordingWebViewShadow.URLS.clear();
        db().updateUid("unknown-" + UUID.randomUUID());
        bridge().send_server_rec_file(String.valueOf(idx));
        waitUntil(() -> lastJs("set_ach_send_result") != null);
        assertEquals("javascript:set_ach_send_result(false,null,null); ", lastJs("set_ach_send_result"));

        // 올리는 중에 실패해도 (녹음 파일이 없다) 페이지는 실패를 듣는다
        RecordingWebViewShadow.URLS.clear();
        clip.delete();
        bridge().send_server_rec_file(String.valueOf(idx));
        waitUntil(() -> lastJs("set_ach_send_result") != null);
        assertEquals("javascript:set_ach_send_result(false,null,null); ", lastJs("set_ach_send_result"));
    }

    @Test
    public void updateRecCountTakesBackendCount() throws Exception {
        startMain();
        knownUid();
        // 응답이 늦어도 UI 스레드는 기다리지 않는다
        Semaphore reply = slowNetwork();
        bridge().update_rec_count();
        idle();
        // Nothing yet although the looper went idle: the request waits on its own thread, not on
        // the UI thread.
        assertNull(lastJs("set_update_rec_count"));
        // One release lets the held task run.
        reply.release();
        waitUntil(() -> lastJs("set_update_rec_count") != null);
        // 9 is the free count knownUid gave the backend.
        assertEquals("javascript:set_update_rec_count(9)", lastJs("set_update_rec_count"));
        assertEquals(Integer.valueOf(9), db().getCurrentUser().getFree_rec_count());
    }

    @Test
    public void openingSharedLinkReportsVisit() throws Exception {
        knownUid();
        // 브라우저가 링크를 여는 대로: Android 가 MainActivity 를 고른다
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost:8765/?phone_number=" + UUID.randomUUID()))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolved through the manifest's intent filters, as a browser tap would be.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(MainActivity.class.getName(), target.name);
        assertTrue(target.exported);
        link.setClassName(target.packageName, target.name);
        // Read before opening; the random phone_number in the link keeps it unseen by earlier
        // runs.
        int visits = backend.visits();
        startMain(link);
        // The visit report finishes off the UI thread, so the looper runs until the count rises by
        // one.
        waitUntil(() -> backend.visits() == visits + 1);
        // 같은 설치가 같은 링크로 다시 열면 새 방문이 아니다
        startMain(link);
        assertEquals(visits + 1, backend.visits());
    }

    @Test
    public void productListHasBackendProductsTheStoreKnows() {
        // The store knows only rec_30, so at most that product can be offered to the page.
        BillingClient.addStoreProduct(new ProductDetails("rec_30", "녹음 30개", "₩3,300", "KRW"));
        startMain();
        bridge().req_product_list();
        idle();
        // Arguments are id, title, an empty third value, and price with its currency code.
        assertEquals("javascript:add_product('rec_30', '녹음 30개', '', '₩3,300 KRW')", lastJs("add_product"));
        assertEquals(1, RecordingWebViewShadow.URLS.stream().filter(u -> u.startsWith("javascript:add_product(")).count());
        assertNull(lastJs("buy_result"));
    }
}
