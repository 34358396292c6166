package features;

import android.location.Location;

import com.dalsatro.MainActivity;

public class LocationSink {

    private final MainActivity activity;
    private final String callback;

    public LocationSink(MainActivity activity, String callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // Hands the location to the page as callback(lat, lng), or callback() when there is none.
    public void send(Location location) {
        if (location == null) {
            this.activity.evaluateJs(this.callback + "();");
        } else {
            this.activity.evaluateJs(this.callback + "(" + location.getLatitude() + ", " + location.getLongitude() + ");");
        }
    }
}
