// Stand-in for Google Sign-In's client: its sign-in intent (action ACTION_SIGN_IN, extras "serverClientId" and
// "requestEmail") is answered by the host; see com.google.android.gms.auth.api.Auth for the result intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "stub.googlesignin.SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.putExtra("serverClientId", this.options.serverClientId);
        intent.putExtra("requestEmail", this.options.requestEmail);
        return intent;
    }
}
