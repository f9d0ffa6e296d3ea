/*
 * Serves window.open from the page: onCreateWindow builds a second WebView, keeps it in
 * MainActivity.newWebView, adds it to MainActivity.mLayout and hands it to the waiting
 * WebViewTransport; onCloseWindow takes a closed window back out of that layout.
 */
package com.brilanex.app.etc;

import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brilanex.app.activity.MainActivity;

/**
 * window.open 으로 열린 새 창을 MainActivity.mLayout 안에 MainActivity.newWebView 로 띄우고,
 * window.close 때 다시 없앤다.
 */
public class WebviewChromClient extends WebChromeClient {

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        MainActivity.newWebView = new WebView(view.getContext());
        MainActivity.newWebView.getSettings().setJavaScriptEnabled(true);
        MainActivity.newWebView.setWebViewClient(new WebviewClient());
        // Reusing this client lets window.close in the popup reach onCloseWindow.
        MainActivity.newWebView.setWebChromeClient(this);
        ((ViewGroup) MainActivity.mLayout).addView(MainActivity.newWebView);

        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(MainActivity.newWebView);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        ((ViewGroup) MainActivity.mLayout).removeView(window);
        // The static is cleared only for its own view.
        if (window == MainActivity.newWebView) {
            MainActivity.newWebView = null;
        }
    }
}
