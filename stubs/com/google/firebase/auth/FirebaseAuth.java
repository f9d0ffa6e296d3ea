/*
 * Stand-in for Firebase Auth (sign-in service): signs in the Google account whose id token the
 * credential carries and keeps it as the current user of this process.
 */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInAccount.forIdToken(credential.idToken);
        if (account == null) {
            return Task.forException(new IllegalArgumentException("The supplied auth credential is invalid"));
        }
        final FirebaseUser user = new FirebaseUser(account.getId(), account.getEmail(), account.getDisplayName());
        currentUser = user;
        return Task.forResult(() -> user);
    }
}
