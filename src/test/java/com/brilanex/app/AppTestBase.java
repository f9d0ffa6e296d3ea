package com.brilanex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;

import com.android.billingclient.api.BillingClient;
import com.brilanex.app.activity.IntroActivity;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.etc.AndroidBridge;
import com.brilanex.app.etc.DBHelper;
import com.brilanex.app.service.SinglePlayService;
import com.brilanex.app.util.Const;
import com.brilanex.app.util.ServiceUtil;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared set-up: the backend stand-in runs on base_url's port, the app's singletons start empty
 * for each test, and the page's javascript: calls are kept in order.
 */
public abstract class AppTestBase {

    protected static BackendServer backend;

    @Before
    public void resetApp() throws Exception {
        backend = BackendServer.start(8765);
        setStatic(DBHelper.class, "instance", null);
        setStatic(SinglePlayService.class, "instance", null);
        ServiceUtil.playService = null;
        ServiceUtil.recoderService = null;
        Const.edit_rec_idx = null;
        Const.tmp_idx = "";
        BillingClient.clearStore();
        RecordingWebViewShadow.URLS.clear();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static DBHelper db() {
        return DBHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    protected static MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static MainActivity startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** The HybridApp object the page calls. */
    protected static AndroidBridge bridge() {
        AndroidBridge bridge = (AndroidBridge) shadowOf(MainActivity.mainWebview).getJavascriptInterface("HybridApp");
        assertNotNull(bridge);
        return bridge;
    }

    /** Starts IntroActivity as the launcher does and waits out the splash: the Intent it starts next, or null. */
    protected static Intent launchIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        run(3000);
        // 시작 작업은 제 스레드에서 돌고, 끝에 IntroActivity 를 닫는다 (길어야 10초)
        for (int i = 0; i < 200 && !intro.isFinishing(); i++) {
            LockSupport.parkNanos(50_000_000L);
            idle();
        }
        return shadowOf(intro).getNextStartedActivity();
    }

    /** Runs the main looper for this much clock time. */
    protected static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** 느린 네트워크: AsyncTask 작업 하나하나가 돌려준 허락(release)을 받을 때까지 (길어야 2초) 기다렸다 돈다. */
    protected static Semaphore slowNetwork() {
        Semaphore replies = new Semaphore(0);
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                replies.tryAcquire(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            task.run();
        }).start());
        return replies;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that ends on another thread. */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The last javascript: call of the page function, or null. */
    protected static String lastJs(String function) {
        String found = null;
        for (String url : RecordingWebViewShadow.URLS) {
            if (url.startsWith("javascript:" + function + "(")) {
                found = url;
            }
        }
        return found;
    }
}
