/*
 * Checks the member, sign-in, sharing, purchase, payment and language calls that the page makes
 * through the bridge. Each test starts the app, queues bridge calls, lets them run with idle() or
 * waitUntil, and then checks the stored current user and the javascript: URLs sent back. Tests
 * that start through launch() go through IntroActivity first; the sharing test shows that the
 * share link depends on that path.
 */
package com.brilanex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.brilanex.app.activity.IntroActivity;
import com.brilanex.app.activity.MainActivity;
import com.brilanex.app.vo.UserInit;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.iamport.sdk.domain.core.Iamport;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberTest extends AppTestBase {

    /** The app as the launcher starts it: IntroActivity gets the uid, then MainActivity opens. */
    private static MainActivity launch() {
        return startMain(launchIntro());
    }

    /**
     * The user is read again on each call, so the value reflects a sign-in that changed the uid.
     */
    private static String uid() {
        return db().getCurrentUser().getUid();
    }

    @Test
    public void memberCalls() {
        launch();
        // The argument names the page function that gets the reply ("member_check" is answered
        // through set_member_check). An empty string falls back to set_current_member, and the
        // same holds for get_pay_check with "paid" and set_pay_check.
        bridge().get_current_member("member_check");
        bridge().get_current_member("");
        bridge().login_check();
        bridge().get_pay_check("paid");
        bridge().get_pay_check("");
        bridge().get_app_init();
        idle();
        String u = "\"uid\":\"" + uid() + "\"";
        assertTrue(lastJs("set_member_check").contains(u));
        assertTrue(lastJs("set_current_member").contains(u));
        // Before sign-in, both uid fields of the reply carry the same locally stored uid.
        assertEquals("javascript:set_login_check(true,'" + uid() + "','" + uid() + "')", lastJs("set_login_check"));
        assertTrue(lastJs("paid").contains(u));
        assertTrue(lastJs("set_pay_check").contains(u));
        // Before any sign-in, the app-init payload is the string null.
        assertEquals("javascript:set_app_init('null')", lastJs("set_app_init"));
    }

    @Test
    public void googleSignIn() throws Exception {
        MainActivity main = launch();
        String before = uid();
        // 가입 전에 한 공유 클릭과 고른 언어
        bridge().deep_link_share("", "");
        bridge().change_lang("ja");
        bridge().google_login();
        idle();
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // google_login starts an activity for a result with the sign-in action, and the test
        // answers that same request twice below.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());

        // 취소: 계정 없음
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        idle();
        // A cancelled result leaves the stored uid as it was.
        assertEquals(before, uid());

        // On an OK result the account id replaces the uid, and the email is stored.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-7").putExtra("email", "kim@ex.com").putExtra("display_name", "Kim"));
        // join_ok arrives asynchronously, so this polls rather than relying on a single idle().
        waitUntil(() -> lastJs("join_ok") != null);
        UserInit user = db().getCurrentUser();
        assertEquals("g-7", user.getUid());
        assertEquals("kim@ex.com", user.getEmail());
        assertTrue(lastJs("join_ok").startsWith("javascript:join_ok('g-7','" + user.getServer_uid() + "','"));
        bridge().get_app_init();
        idle();
        // After sign-in, app-init carries uid, email and the push token as JSON in quotes.
        assertEquals("javascript:set_app_init('{\"uid\":\"g-7\",\"email\":\"kim@ex.com\",\"token\":\""
                + FirebaseInstanceId.getInstance().getToken() + "\"}')", lastJs("set_app_init"));

        // 가입 뒤에도 공유 클릭이 이어서 세고, 고른 언어가 남는다
        bridge().deep_link_share("", "");
        idle();
        // 2 is the click made before sign-in plus the one just made.
        assertEquals(Integer.valueOf(2), db().getCurrentUser().getShare_click_cnt());
        assertEquals("ja", db().getCurrentUser().getDefault_lang());
    }

    @Test
    public void sharing() {
        // Started without IntroActivity, a share click opens no chooser and stores no link, and
        // create_share_link sends nothing.
        MainActivity main = startMain();
        bridge().deep_link_share("", "");
        bridge().create_share_link("01012345678");
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(db().getCurrentUser().getShare_link());
        assertNull(lastJs("set_share_link"));

        // Through the intro path, each click opens a chooser whose text wraps the stored short
        // link between share_str1 and share_str2.
        main = launch();
        for (int i = 0; i < 2; i++) {
            bridge().deep_link_share("", "");
            idle();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            String link = db().getCurrentUser().getShare_link();
            // 남에게 가는 링크에는 base_url 만 싣는다 (이메일, uid, 푸시 토큰 없이)
            assertEquals(FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(main.getString(R.string.base_url)))
                    .setDomainUriPrefix("https://links.example").buildShortDynamicLink().getResult(RuntimeException.class).getShortLink().toString(), link);
            String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
            assertEquals(main.getString(R.string.share_str1) + link + main.getString(R.string.share_str2), text);
        }
        // 3 is the click from the first part of this test plus the two in the loop.
        assertEquals(Integer.valueOf(3), db().getCurrentUser().getShare_click_cnt());

        bridge().create_share_link("01012345678");
        bridge().copy_str("hello");
        idle();
        // The reply carries the uid and a short link under the test prefix.
        assertTrue(lastJs("set_share_link").matches("javascript:set_share_link\\('" + uid() + "','https://links\\.example/\\w+'\\)"));
        ClipboardManager clip = main.getSystemService(ClipboardManager.class);
        assertEquals("hello", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void storePurchases() {
        launch();
        // Only rec_30 is offered by the store, so buying rec_100 ends in the not-found toast.
        BillingClient.addStoreProduct(new ProductDetails("rec_30", "30 recordings", "3,300", "KRW"));
        bridge().req_product_list();
        idle();
        bridge().buy_pay_count("rec_100");
        idle();
        assertEquals("존재 하지 않는 상품입니다", ShadowToast.getTextOfLatestToast());

        // No purchase approval is queued here, so the order is cancelled and the paid count stays
        // 0.
        bridge().buy_pay_count("rec_30");
        idle();
        assertEquals("상품 주문이 취소되었습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(0), db().getCurrentUser().getPay_rec_count());

        // The approval covers only the next purchase, which adds 30 to the paid count.
        BillingClient.approveNextPurchase();
        bridge().buy_pay_count("rec_30");
        idle();
        assertEquals(Integer.valueOf(30), db().getCurrentUser().getPay_rec_count());
        String uid = uid();
        // The reply has the uid twice, the product, an order id starting with GPA, and the amount
        // 30.
        assertTrue(lastJs("buy_result").matches("javascript:buy_result\\('" + uid + "','" + uid + "','rec_30','GPA[.0-9-]+',30\\)"));
        bridge().req_buy_list();
        idle();
        assertTrue(lastJs("set_req_buy_list").matches(".*\"pid\":\"rec_30\",\"oid\":\"GPA[.0-9-]+\",\"amount\":\"30\".*"));
    }

    @Test
    public void iamportPayment() {
        launch();
        // With no approval queued, the card payment never calls the named callback. After
        // approval, payDone is called, and the amount reaches the request as the string "3300".
        bridge().pay_iamport("card", "30 recordings", "rec_30", "3300", "Kim", "payDone");
        idle();
        assertNull(lastJs("payDone"));
        Iamport.INSTANCE.approveNextPayment();
        bridge().pay_iamport("kakaopay", "30 recordings", "rec_30", "3300", "Kim", "payDone");
        idle();
        assertEquals("javascript:payDone()", lastJs("payDone"));
        assertEquals("3300", Iamport.INSTANCE.lastRequest().amount);
    }

    @Test
    public void language() {
        // change_lang both saves the language and switches the activity's resource locale.
        MainActivity main = startMain();
        bridge().change_lang("ja");
        bridge().get_lang();
        idle();
        assertEquals("javascript:set_change_lang()", lastJs("set_change_lang"));
        assertEquals("javascript:set_lang('ja')", lastJs("set_lang"));
        assertEquals("ja", db().getCurrentUser().getDefault_lang());
        assertEquals("ja", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
