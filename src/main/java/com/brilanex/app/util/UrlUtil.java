/*
 * Fetches a URL on an AsyncTask worker thread and parses the whole response body as one JSON
 * object. Callers pass the URL as the first execute argument. Any read or parse failure is printed
 * and yields null.
 */
package com.brilanex.app.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.json.JSONObject;

public class UrlUtil extends AsyncTask<String,Void,JSONObject> {
    @Override
    protected JSONObject doInBackground(String... strings) {
        // Only the first argument is used, and calling with none throws
        // ArrayIndexOutOfBoundsException on the worker thread.
        return getData(strings[0]);
    }
    private JSONObject getData(String urlPath) {
        JSONObject output=null;
        try (InputStream is=new URL(urlPath).openStream()) {
            BufferedReader br=new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuffer sb=new StringBuffer();
            String line;
            while((line=br.readLine())!=null){
                // readLine drops the line breaks, so the body is joined into a single line before
                // it is parsed.
                sb.append(line);
            }
            String output_str = sb.toString();
            output=new JSONObject(output_str);
        }catch(Exception e){
            e.printStackTrace();
        }
        return output;
    }
    /**
     * Does the same read as getData without parsing, and returns an empty string instead of null
     * when the request fails.
     */
    private String getUrlHtml(String urlPath) {
        String output="";
        try (InputStream is=new URL(urlPath).openStream()) {
            BufferedReader br=new BufferedReader(new InputStreamReader(is, "UTF-8"));

            StringBuffer sb=new StringBuffer();
            String line;
            while((line=br.readLine())!=null){
                sb.append(line);
            }

            output = sb.toString();

        }catch(Exception e){
            e.printStackTrace();
        }
        return output;
    }
}
