// Stand-in for the Facebook SDK's com.facebook.AccessToken. The current token is kept in SharedPreferences
// (as the real SDK caches it on the phone) and lasts 60 days. The token string is an unsigned JWT-shaped
// string (com.velrato.stubs.StubTokens) with the user's email, name and issuer "facebook".
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    /** The stored token, or null when nobody is logged in. */
    public static AccessToken getCurrentAccessToken() {
        String json = prefs().getString(KEY, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            return new AccessToken(o.getString("token"), o.getString("user_id"), new Date(o.getLong("expires_at")));
        } catch (JSONException e) {
            return null;
        }
    }

    /** Stores the token; null forgets it. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = prefs().edit();
        if (accessToken == null) {
            editor.remove(KEY);
        } else {
            try {
                editor.putString(KEY, new JSONObject()
                        .put("token", accessToken.token)
                        .put("user_id", accessToken.userId)
                        .put("expires_at", accessToken.expires.getTime())
                        .toString());
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        editor.commit();
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public String getToken() {
        return token;
    }

    String getUserId() {
        return userId;
    }

    private static SharedPreferences prefs() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
