package components;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.dalsatro.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

import storage.DebugLogStore;

/** Writes to android.util.Log and to the debug log store. Safe to call from any thread. */
public class Logger {
    private static final String TAG = "Dalsatro";

    public static void logError(Context context, Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        DebugLogStore.add("error", currentUrl(), error.getMessage() + "\n" + trace);
    }

    public static void warn(Context context, String message) {
        Log.w(TAG, message);
        DebugLogStore.add("warn", currentUrl(), message);
    }

    private static String currentUrl() {
        MainActivity activity = MainActivity.getInstance();
        if (activity == null) {
            return null;
        }
        // The WebView may only be read on the main thread; elsewhere use the last finished page
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return activity.getCurrentUrl();
        }
        return activity.lastUrl;
    }
}
