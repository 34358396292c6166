/*
 * Holds one partial wake lock, which keeps the CPU running while the screen may turn off. acquire
 * and release bracket the work that needs it.
 */
package app.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHolder {

    private PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;
    private Context context;

    public WakeLockHolder(Context context) {
        this.context = context;
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GetCost:keep.alive");
    }

    public void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            // Checks isHeld first because releasing a wake lock that is not held throws.
            wakeLock.release();
        }
    }

    public void acquire() {
        // Acquires with no timeout, so the lock stays held until release is called.
        wakeLock.acquire();
    }
}
