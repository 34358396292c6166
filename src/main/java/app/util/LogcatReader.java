/*
 * Runs logcat once in dump mode with timestamps, reads all of its output as text and returns only
 * the last limit characters. It returns null when reading fails.
 */
package app.util;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatReader {

    public static String readLogcatTail(Activity activity, int limit) {
        InputStreamReader reader = null;
        try {
            // The -d flag makes logcat dump its current buffer and exit, so the read loop below
            // reaches end of stream.
            java.lang.Process process = Runtime.getRuntime().exec("logcat -d -v time");
            reader = new InputStreamReader(process.getInputStream());
            final int BUFFER_SIZE = 10000;
            char[] buffer = new char[BUFFER_SIZE];
            int bytesRead;
            String output = "";
            while ((bytesRead = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {
                output = output + String.valueOf(buffer, 0, bytesRead);
            }
            // Keeps the tail of the output. With 25000 characters read and limit 10000,
            // substring(15000) returns the newest 10000, and shorter output is returned whole.
            int len = output.length();
            String result = "";
            if (len > limit) {
                result = result + output.substring(len - limit);
            } else {
                result = result + output;
            }
            reader.close();
            return result;
        }
        catch (IOException e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    /* Intentionally blank */
                }
            }
        }
        // Reached only after an IOException, so callers must handle null.
        return null;
    }

}
