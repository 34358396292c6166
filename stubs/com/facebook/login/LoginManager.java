// Stand-in for the Facebook SDK's LoginManager: logInWithReadPermissions starts an ACTION_LOGIN intent (extra
// "permissions", a string list) for result with REQUEST_CODE. The host answers it: RESULT_OK with extras
// "access_token" and the profile fields "id", "name", "email" -> onSuccess; RESULT_OK without a token -> onError;
// any other result -> onCancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoginManager {
    public static final String ACTION_LOGIN = "stub.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB00;

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra("access_token") == null) {
                    callback.onError(new FacebookException("Login result has no access token"));
                } else {
                    Map<String, String> profile = new LinkedHashMap<>();
                    for (String field : new String[] {"id", "name", "email"}) {
                        if (data.getStringExtra(field) != null) {
                            profile.put(field, data.getStringExtra(field));
                        }
                    }
                    callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"), profile)));
                }
                return true;
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
