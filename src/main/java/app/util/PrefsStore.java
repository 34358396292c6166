/*
 * Wraps one private SharedPreferences file with string get and put.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private SharedPreferences prefs;

    public PrefsStore(Context context) {
        this.prefs = context.getSharedPreferences("com.dalsatro.preferences", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public String getString(String key) {
        // Missing keys read back as an empty string, so absent and empty values look the same.
        return prefs.getString(key, "");
    }
}
