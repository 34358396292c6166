// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, at once, with the profile of the
// access token's user, limited to the comma-separated "fields" parameter when it is set.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private AccessToken accessToken;
    private GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest() {
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest();
        request.accessToken = accessToken;
        request.callback = callback;
        return request;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Map<String, String> me = new LinkedHashMap<>();
        String fields = this.parameters.getString("fields");
        if (fields == null) {
            me.putAll(this.accessToken.profile);
        } else {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (this.accessToken.profile.containsKey(field)) {
                    me.put(field, this.accessToken.profile.get(field));
                }
            }
        }
        JSONObject object = new JSONObject(me);
        this.callback.onCompleted(object, new GraphResponse(object));
    }
}
