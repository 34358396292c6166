// Stand-in for the Facebook SDK's AccessToken: o() is the token string; it also holds the profile
// of the user it belongs to, which the "me" GraphRequest answers with.
package facebook;

import java.util.Map;

public class AccessToken {
    private final String token;
    final Map<String, String> profile;

    public AccessToken(String token, Map<String, String> profile) {
        this.token = token;
        this.profile = profile;
    }

    public String o() {
        return this.token;
    }
}
