// Stand-in for Google Sign-In's Auth.GoogleSignInApi: reads the sign-in result intent (played by the host).
// Result intent extras: "idToken", "email", "displayName". A result with an "idToken" is a success; a null intent
// or one without an "idToken" fails with status "SIGN_IN_FAILED".
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        private SignInApi() {
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || data.getStringExtra("idToken") == null) {
                return new GoogleSignInResult(null, "SIGN_IN_FAILED");
            }
            GoogleSignInAccount account = new GoogleSignInAccount(
                    data.getStringExtra("idToken"), data.getStringExtra("email"), data.getStringExtra("displayName"));
            return new GoogleSignInResult(account, "SUCCESS");
        }
    }
}
