// Stand-in for the Facebook SDK's CallbackManager: routes activity results to the callback registered
// for their request code (com.facebook.login.LoginManager registers its own).
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    private CallbackManager() {
    }

    public void registerCallback(int requestCode, Callback callback) {
        this.callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = this.callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
