/*
 * Reads a text asset through the WebView's context and returns its contents with every line ending
 * in the platform line separator. It returns null if opening or reading fails.
 */
package com.brilanex.app.util;

import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebViewUtil {

    public static String getHtmlFromAsset(WebView webView, String fileName) {


        StringBuilder sb = new StringBuilder();
        InputStream is = null;

        try {
            is = webView.getContext().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        if (is != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String str;
            // Using an existing variable in try needs Java 9 or later. Closing the reader also
            // closes the asset stream.
            try (reader) {
                while ((str = reader.readLine()) != null) {
                    sb.append(str).append(System.getProperty("line.separator"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return sb.toString();
        }
        return null;
    }
}
