/*
 * Checks the startup path and what a new install stores. With network replies held back,
 * IntroActivity must stay responsive and must not finish until they arrive. Then MainActivity
 * loads its start page, the backend's uid is saved with its push token, and a second launch takes
 * the backend's counts. A second test checks that a move extra opens the qna page.
 */
package com.brilanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brilanex.app.activity.IntroActivity;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.vo.UserInit;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.concurrent.Semaphore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void introReachesMainAndLoadsWebviewUrl() throws Exception {
        // 가게 버전 확인과 uid 요청이 늦어도 UI 스레드는 기다리지 않는다
        Semaphore replies = slowNetwork();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Three seconds with no reply: the intro is still open and the UI thread keeps running.
        run(3000);
        assertFalse(intro.isFinishing());
        replies.release(); // 가게 버전이 답한다
        // The real sleep lets the background thread take the reply, and run(200) handles what it
        // posted. One reply alone does not finish the intro.
        Thread.sleep(200);
        run(200);
        assertFalse(intro.isFinishing());
        // Enough permits for every remaining reply.
        replies.release(100);
        waitUntil(intro::isFinishing);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = startMain(next);
        assertEquals(main.getString(R.string.webview_url), shadowOf(MainActivity.mainWebview).getLastLoadedUrl());

        // 새 설치: 백엔드가 준 uid, 그 uid 로 등록된 푸시 토큰, 백엔드의 녹음 개수
        String uid = db().getCurrentUser().getUid();
        assertNotEquals("new", uid);
        // The token is registered asynchronously, so this polls until the backend has it for this
        // uid.
        waitUntil(() -> FirebaseInstanceId.getInstance().getToken().equals(backend.tokenOf(uid)));
        backend.setCounts(uid, 7, 2);
        // Launching again keeps the uid and copies the backend counts 7 and 2 into the free and
        // apay fields.
        launchIntro();
        UserInit user = db().getCurrentUser();
        assertEquals(uid, user.getUid());
        assertEquals(Integer.valueOf(7), user.getFree_rec_count());
        assertEquals(Integer.valueOf(2), user.getApay_rec_count());
    }

    @Test
    public void moveExtraOpensQna() {
        // The move=qna extra makes MainActivity load qna_url instead of its usual start page.
        MainActivity main = startMain(new Intent(Intent.ACTION_MAIN).setClassName("com.brilanex.app", MainActivity.class.getName()).putExtra("move", "qna"));
        assertEquals(main.getString(R.string.qna_url), shadowOf(MainActivity.mainWebview).getLastLoadedUrl());
    }
}
