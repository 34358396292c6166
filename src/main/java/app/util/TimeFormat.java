package app.util;

public class TimeFormat {

    /**
     * Input is divided by 1000, then shown as minutes:seconds within the hour. 125000 gives
     * "02:05", and hours are dropped.
     */
    public static String formatSeconds(long millis2) {
        long millis = millis2 / 1000;
        long sec = (millis % 3600) / 60;
        long min = millis % 60;
        return String.format("%02d:%02d", sec, min);
    }

    /**
     * Treats the argument as whole seconds. 125 gives "02:05".
     */
    public static String formatMillis(long millis) {
        return formatSeconds(millis * 1000);
    }

}
