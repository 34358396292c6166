// Stand-in for Play In-App Review's ReviewManagerFactory.
package com.google.android.play.core.review;

import android.content.Context;

import r6.b_2;

public class ReviewManagerFactory {
    public static b_2 create(Context context) {
        return new b_2();
    }
}
