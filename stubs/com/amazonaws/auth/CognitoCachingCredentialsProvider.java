// Stand-in for the AWS SDK's com.amazonaws.auth.CognitoCachingCredentialsProvider: keeps the logins map and
// the identity id in SharedPreferences named after the identity pool id, as the real one caches them on the
// phone. No AWS call is made; getIdentityId makes a random id once and keeps it.
package com.amazonaws.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class CognitoCachingCredentialsProvider {

    private static final String KEY_LOGINS = "logins";
    private static final String KEY_IDENTITY_ID = "identityId";

    private final SharedPreferences prefs;
    private final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.prefs = context.getApplicationContext()
                .getSharedPreferences("com.amazonaws.android.auth." + identityPoolId, Context.MODE_PRIVATE);
        this.region = region;
    }

    /** A copy of the stored logins; empty (never null) when none are stored. */
    public Map<String, String> getLogins() {
        Map<String, String> logins = new HashMap<>();
        try {
            JSONObject json = new JSONObject(prefs.getString(KEY_LOGINS, "{}"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                logins.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            // an unreadable entry counts as no logins
        }
        return logins;
    }

    public void setLogins(Map<String, String> logins) {
        prefs.edit().putString(KEY_LOGINS, new JSONObject(logins).toString()).commit();
    }

    /** Made on first use as "<region>:<uuid>" and kept until clear(). */
    public synchronized String getIdentityId() {
        String identityId = prefs.getString(KEY_IDENTITY_ID, null);
        if (identityId == null) {
            identityId = region.name().toLowerCase().replace('_', '-') + ":" + UUID.randomUUID();
            prefs.edit().putString(KEY_IDENTITY_ID, identityId).commit();
        }
        return identityId;
    }

    /** Drops the cached credentials, which here are the logins they were made from. */
    public void clearCredentials() {
        prefs.edit().remove(KEY_LOGINS).commit();
    }

    /** Drops everything cached for this pool: logins and identity id. */
    public void clear() {
        prefs.edit().clear().commit();
    }
}
