// Stand-in helper (no vendor SDK): makes and reads the tokens that the sign-in stand-ins (Cognito, Google,
// Facebook) issue. A token is an unsigned JWT-shaped string:
// base64url-no-padding({"alg":"none","typ":"JWT"}) + "." + base64url-no-padding({"email":..,"name":..,"iss":..}) + "."
// (empty signature), so the backend stand-in can tell the user from the token the app sends.
package com.velrato.stubs;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;

public final class StubTokens {

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private StubTokens() {
    }

    /** issuer is "cognito", "google" or "facebook"; a null email or name is written as "". */
    public static String make(String email, String name, String issuer) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject payload = new JsonObject();
        payload.addProperty("email", email == null ? "" : email);
        payload.addProperty("name", name == null ? "" : name);
        payload.addProperty("iss", issuer);
        return encode(header.toString()) + "." + encode(payload.toString()) + ".";
    }

    /** The payload of a token made by make, or null when the string is not such a token. */
    public static JsonObject read(String token) {
        if (token == null) {
            return null;
        }
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        try {
            JsonElement payload = new JsonParser().parse(new String(Base64.decode(parts[1], FLAGS), UTF_8));
            return payload.isJsonObject() ? payload.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(UTF_8), FLAGS);
    }
}
