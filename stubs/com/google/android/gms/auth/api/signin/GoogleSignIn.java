/*
 * Stand-in for Google Play services' GoogleSignIn (sign-in service). The sign-in screen answers
 * with an Intent whose extras "id", "email" and "display_name" describe the chosen account; an
 * answer without an "id" (cancelled, or no Intent at all) is a failed task.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return Task.forException(new ApiException("12501: sign-in cancelled"));
        }
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra("id"),
                data.getStringExtra("email"), data.getStringExtra("display_name")));
    }
}
