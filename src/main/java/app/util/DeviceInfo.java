/*
 * Builds a plain-text report of device and OS build fields plus this app's version name. Each
 * "Label: value" pair is preceded by a newline, and the whole text ends with a blank line.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceInfo {

    public static String buildDeviceInfo(Context context) {
        PackageManager manager = context.getPackageManager();
        // The "Android version" line carries the numeric SDK level, while the "Version Code" line
        // carries the release string from Build.VERSION.RELEASE.
        return new StringBuilder()
                .append("\nModel: ").append(Build.MODEL)
                .append("\nManufacturer: ").append(Build.MANUFACTURER)
                .append("\nAndroid version: ").append(Build.VERSION.SDK_INT)
                .append("\nBoard: ").append(Build.BOARD)
                .append("\nDisplay: ").append(Build.DISPLAY)
                .append("\nBrand: ").append(Build.BRAND)
                .append("\nBase: ").append(Build.VERSION_CODES.BASE)
                .append("\nIncremental: ").append(Build.VERSION.INCREMENTAL)
                .append("\nVersion Code: ").append(Build.VERSION.RELEASE)
                .append("\nApp version: ").append(getVersionName(context, manager))
                .append("\n\n").toString();
    }

    /**
     * Looks up the calling package with no flags. A NameNotFoundException is swallowed, and the
     * method returns the literal "(null)" in place of a version name.
     */
    private static String getVersionName(Context context, PackageManager manager) {
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {}

        return info == null ? "(null)" : info.versionName;
    }

}
