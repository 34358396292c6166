package components;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalsatro.MainActivity;

/** A white cover with a spinner over the root layout while the page paints, removed after half a second. */
public class LoadingOverlay {
    private static final long DURATION_MS = 500;

    public void show() {
        MainActivity activity = MainActivity.getInstance();
        ViewGroup windowLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        final RelativeLayout rootLayout = (RelativeLayout) windowLayout.getChildAt(0);

        final View cover = new View(activity);
        cover.setBackgroundColor(Color.WHITE);
        rootLayout.addView(cover, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        final ProgressBar progressBar = new ProgressBar(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(progressBar, params);

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(progressBar);
                rootLayout.removeView(cover);
            }
        }, DURATION_MS);
    }
}
