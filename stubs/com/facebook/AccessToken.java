// Stand-in for the Facebook SDK's AccessToken: the token string; it also holds the profile
// of the user it belongs to, which the "me" GraphRequest answers with.
package com.facebook;

import java.util.Map;

public class AccessToken {
    private final String token;
    final Map<String, String> profile;

    public AccessToken(String token, Map<String, String> profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return this.token;
    }
}
