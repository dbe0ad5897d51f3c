// Stand-in for the Facebook SDK's com.facebook.GraphRequest, only the "me" request. No network: the answer is
// read from the access token (made by the Facebook login stand-in): the fields asked for in the "fields"
// parameter (default "id,name") among id, name and email; email is left out when the token has none, as the
// Graph API does when the user gave no email. An expired or unreadable token gives a null object. The
// callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.velrato.stubs.StubTokens;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = me();
        final GraphResponse response = new GraphResponse(me);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me, response));
    }

    private JSONObject me() {
        JsonObject payload = accessToken == null || accessToken.isExpired() ? null : StubTokens.read(accessToken.getToken());
        if (payload == null) {
            return null;
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                field = field.trim();
                if (field.equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if ((field.equals("name") || field.equals("email"))
                        && payload.has(field) && !payload.get(field).getAsString().isEmpty()) {
                    me.put(field, payload.get(field).getAsString());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
