/*
 * Formats durations as two-digit minutes and seconds, dropping whole hours. For example, 3725000
 * ms is 3725 s, which gives (125 / 60) = 02 and 05, so "02:05".
 */
package app.util;

public class TimeFormat {

    public static String formatMillis(long millis) {
        long seconds = millis / 1000;
        long min = (seconds % 3600) / 60;
        long sec = seconds % 60;
        return String.format("%02d:%02d", min, sec);
    }

    public static String formatSeconds(long seconds) {
        return formatMillis(seconds * 1000);
    }

}
