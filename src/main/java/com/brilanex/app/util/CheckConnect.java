/*
 * Thread that requests the address once with 3 s connect and read timeouts and stores whether it
 * answered 204; any exception counts as failure. Start it, join it, then read isSuccess(), since
 * the flag is not volatile.
 */
package com.brilanex.app.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 연결 확인 스레드: run() 이 주소에 묻고, 연결 확인 주소답게 204(내용 없음)로 답했을 때만 성공이다.
 */
public class CheckConnect extends Thread {

    private final String url;
    private boolean success = false;

    public CheckConnect(String url) {
        this.url = url;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // A 302 to a login page stays a failure.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            conn.setUseCaches(false);
            success = conn.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT;
            conn.disconnect();
        } catch (Exception e) {
            success = false;
        }
    }

    public boolean isSuccess() {
        return success;
    }
}
