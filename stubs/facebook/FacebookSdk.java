// Stand-in for the Facebook SDK's entry point; D(Context) initializes it.
package facebook;

import android.content.Context;

public class FacebookSdk {
    public static void D(Context context) {
        // nothing to set up in the stand-in
    }
}
