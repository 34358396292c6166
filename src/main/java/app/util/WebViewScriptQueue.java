/*
 * Runs JavaScript in the activity's WebView, queueing a script while no WebView exists or, for
 * visible-only scripts, while the view is not shown. flushPending replays the queue in order, and
 * scripts that still cannot run stay queued for the next flush.
 */
package app.util;

import android.view.View;
import android.webkit.WebView;

import com.dalsatro.MainActivity;

import java.util.ArrayList;
import java.util.List;

import common.ScriptTask;

public class WebViewScriptQueue {

    private MainActivity activity;
    private List<ScriptTask> pending = new ArrayList<>();

    public WebViewScriptQueue(MainActivity activity) {
        this.activity = activity;
    }

    public void runScript(String script) {
        if (getWebView() != null) {
            // A trailing semicolon is appended before evaluation, and the null callback means any
            // return value is discarded.
            getWebView().evaluateJavascript(script + ";", null);
        } else {
            pending.add(new ScriptTask(script, false));
        }
    }

    public void runScriptWhenVisible(String script) {
        if (getWebView() != null && getWebView().getVisibility() == View.VISIBLE) {
            getWebView().evaluateJavascript(script + ";", null);
        } else {
            pending.add(new ScriptTask(script, true));
        }
    }

    public void flushPending() {
        if (!pending.isEmpty()) {
            List<ScriptTask> newPending = new ArrayList<>();
            for (ScriptTask task : pending) {
                // Plain tasks go through runScript. Visible-only tasks whose view is still hidden
                // are carried into the new list in their original order.
                if (!task.whenVisible || getWebView().getVisibility() == View.VISIBLE) {
                    runScript(task.script);
                } else {
                    newPending.add(task);
                }
            }
            // Swapping in the fresh list drops every task that was handed to runScript.
            pending = newPending;
        }
    }

    private WebView getWebView() {
        return activity.getWebView();
    }

}
