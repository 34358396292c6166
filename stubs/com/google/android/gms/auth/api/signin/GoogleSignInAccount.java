// Stand-in for Google Sign-In's account: o0() id token, e0() email, d0() display name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String idToken, String email, String displayName) {
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
    }

    public String o0() {
        return this.idToken;
    }

    public String e0() {
        return this.email;
    }

    public String d0() {
        return this.displayName;
    }
}
