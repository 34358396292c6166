package storage;

import android.net.Uri;

import com.dalsatro.MainActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {
    /** An absolute URL is returned as it is; any other is resolved against the app's base URL. */
    public static String absoluteUrl(String url) {
        if (Uri.parse(url).getScheme() != null) {
            return url;
        }
        try {
            return new URL(new URL(MainActivity.getBaseUrl()), url).toString();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
