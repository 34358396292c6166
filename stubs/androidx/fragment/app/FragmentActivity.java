// Stand-in for androidx.fragment (served only as an AAR, which Maven puts on no class path):
// the app uses FragmentActivity as a plain Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
