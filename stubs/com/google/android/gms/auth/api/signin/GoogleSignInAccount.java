/*
 * Stand-in for Google Play services' GoogleSignInAccount (sign-in service). Each account read back
 * from a sign-in gets an id token, under which Firebase Auth's stand-in finds it again.
 */
package com.google.android.gms.auth.api.signin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignInAccount {

    private static final Map<String, GoogleSignInAccount> BY_ID_TOKEN = new ConcurrentHashMap<>();

    private final String id;
    private final String email;
    private final String displayName;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.idToken = UUID.randomUUID().toString();
        BY_ID_TOKEN.put(idToken, this);
    }

    /** The account signed in with this id token, or null. */
    public static GoogleSignInAccount forIdToken(String idToken) {
        return idToken == null ? null : BY_ID_TOKEN.get(idToken);
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIdToken() {
        return idToken;
    }
}
