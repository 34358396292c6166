package features;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationPoller implements LocationListener {

    private final LocationManager locationManager;
    private final LocationSink sink;
    private final Location lastKnown;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean served = false;

    private final Runnable timeout = new Runnable() {
        public void run() {
            serve(lastKnown);
        }
    };

    public LocationPoller(LocationManager locationManager, LocationSink sink, int timeoutMs, Location lastKnown) {
        this.locationManager = locationManager;
        this.sink = sink;
        this.lastKnown = lastKnown;
        this.handler.postDelayed(this.timeout, timeoutMs);
    }

    // Fixes and the timeout may arrive on different threads: the sink is served only once.
    private synchronized void serve(Location location) {
        if (this.served)
            return;
        this.served = true;
        this.handler.removeCallbacks(this.timeout);
        this.locationManager.removeUpdates(this);
        this.sink.send(location);
    }

    @Override
    public void onLocationChanged(Location location) {
        serve(location);
    }

    // Abstract before API 30 (minSdk is 23).
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
