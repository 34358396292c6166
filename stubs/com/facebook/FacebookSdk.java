// Stand-in for the Facebook SDK's entry point.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
        // nothing to set up in the stand-in
    }
}
