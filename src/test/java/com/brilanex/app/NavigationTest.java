/*
 * Checks the bridge calls that move the web page or leave the app, and the WebView clients
 * MainActivity installs. The first test queues several calls, runs them with one idle(), and then
 * reads the loaded URLs and the started intents. The second calls the clients directly for URL
 * rewriting and window open and close, reading the popup through MainActivity's static fields.
 */
package com.brilanex.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brilanex.app.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {

    @Test
    public void bridgeNavigation() {
        ShadowActivity main = shadowOf(startMain());
        ShadowWebView web = shadowOf(MainActivity.mainWebview);
        // move_page, requestData and clear_history act on the WebView. The other four start
        // activities, which are read back below one per call.
        bridge().move_page("html/help.html");
        bridge().requestData();
        bridge().clear_history();
        bridge().open_url("https://example.com/a");
        bridge().view_youtube("https://youtu.be/x");
        bridge().send_email("mailto:help@example.com");
        bridge().go_home();
        idle();
        // A relative page path is loaded from the app assets.
        assertTrue(RecordingWebViewShadow.URLS.contains("file:///android_asset/html/help.html"));
        // requestData calls the page's getAndroidData with its own name, and this is still the
        // last load because the later calls only start activities.
        assertEquals("javascript:getAndroidData('requestData')", web.getLastLoadedUrl());
        assertTrue(web.wasClearHistoryCalled());
        // 최근 것부터
        assertTrue(main.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        Intent i = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        assertEquals("mailto:help@example.com", i.getDataString());
        assertEquals("com.google.android.youtube", main.getNextStartedActivity().getPackage());
        i = main.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://example.com/a", i.getDataString());

        // With history present, Back goes back once in the WebView.
        web.setCanGoBack(true);
        ((MainActivity) MainActivity.mainWebview.getContext()).onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void webViewClients() {
        startMain();
        WebView view = MainActivity.mainWebview;
        ShadowWebView web = shadowOf(view);
        web.getWebViewClient().shouldOverrideUrlLoading(view, "file:///html/a.html");
        assertEquals("file:///android_asset/html/a.html", web.getLastLoadedUrl());
        web.getWebViewClient().shouldOverrideUrlLoading(view, "file:///android_asset/b.html");
        assertEquals("file:///android_asset/b.html", web.getLastLoadedUrl());

        // window.open / window.close
        ViewGroup layout = (ViewGroup) MainActivity.mLayout;
        // The transport is wrapped in a Message, as the WebView does for window.open.
        // onCreateWindow must return true, fill the transport with a new WebView, keep it in
        // newWebView, and add it to mLayout.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()));
        msg.obj = transport;
        assertTrue(web.getWebChromeClient().onCreateWindow(view, false, true, msg));
        WebView popup = MainActivity.newWebView;
        assertSame(popup, transport.getWebView());
        assertEquals(layout, popup.getParent());
        WebChromeClient popupClient = shadowOf(popup).getWebChromeClient();
        // The popup's own chrome client closes it, detaching it from the layout and clearing
        // newWebView.
        popupClient.onCloseWindow(popup);
        assertNull(popup.getParent());
        assertNull(MainActivity.newWebView);
    }
}
