// Stand-in for Google Sign-In's GoogleSignInResult: the account on success, else null; getStatus() is readable text.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final String status;

    public GoogleSignInResult(GoogleSignInAccount account, String status) {
        this.account = account;
        this.status = status;
    }

    public boolean isSuccess() {
        return this.account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return this.account;
    }

    public String getStatus() {
        return this.status;
    }
}
