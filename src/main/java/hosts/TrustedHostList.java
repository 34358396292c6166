package hosts;

import java.util.Locale;

/**
 * The app's own hosts, those MainActivity.isAppUrl accepts: these domains and their subdomains.
 */
public class TrustedHostList {
    private static final String[] DOMAINS = {"appsite.example", "appvendor.example"};

    public static boolean isTrusted(String host) {
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        for (String domain : DOMAINS) {
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
