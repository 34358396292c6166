// Stand-in for Play In-App Review's ReviewManager: there is no review UI, so b() (request the review flow) and
// a(activity, info) (launch it) complete successfully at once.
package r6;

import android.app.Activity;

import com.google.android.play.core.review.ReviewInfo;

import u6.e_2;

public class b_2 {
    public e_2<ReviewInfo> b() {
        return new e_2<>(new ReviewInfo());
    }

    public e_2<Void> a(Activity activity, ReviewInfo reviewInfo) {
        return new e_2<>(null);
    }
}
