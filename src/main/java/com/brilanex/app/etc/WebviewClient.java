/*
 * Routes WebView navigation so that file URLs load from the app's bundled assets, and dismisses an
 * optional progress dialog when a page finishes or a resource error arrives.
 */
package com.brilanex.app.etc;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebviewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file:///")) {
            String replaceUrl = url.replace("file:///", "");
                   replaceUrl = replaceUrl.replace("android_asset/","");
                   String assetName = "file:///android_asset/" + replaceUrl;
            view.loadUrl(assetName);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
    /**
     * Optional; each dismiss is guarded by a null check.
     */
    ProgressDialog loadingDialog;

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (this.loadingDialog != null){
            this.loadingDialog.dismiss();
        }
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.loadingDialog != null){
            this.loadingDialog.dismiss();
        }
    }

}
