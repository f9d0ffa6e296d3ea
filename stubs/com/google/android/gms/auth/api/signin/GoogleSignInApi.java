/*
 * Stand-in for Google Play services' GoogleSignInApi (sign-in service): the intent that opens the
 * Google sign-in screen. That screen is not part of this project; whoever plays it answers with
 * an Intent carrying the account (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        Intent intent = new Intent(ACTION_SIGN_IN);
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions();
        if (options != null) {
            intent.putExtra("server_client_id", options.getServerClientId());
        }
        return intent;
    }
}
