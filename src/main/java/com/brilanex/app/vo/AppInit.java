/*
 * Holder for one APP_INIT row: uid, email and token as strings, each null until its setter runs
 * and read back through the matching getter.
 */
package com.brilanex.app.vo;

/**
 * APP_INIT 한 행.
 */
public class AppInit {

    private String uid;
    private String email;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
