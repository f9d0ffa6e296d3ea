package com.brilanex.app;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps every URL the app's WebViews load, so a test reads each javascript: call the page got.
 */
@Implements(WebView.class)
public class RecordingWebViewShadow extends ShadowWebView {

    public static final List<String> URLS = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        URLS.add(url);
    }
}
