// Stand-in for the AWS Cognito Identity Provider SDK's CognitoUserPool. It plays the user pool service too:
// users live in SharedPreferences "CognitoUserPoolStub.<poolId>" (per user id: password, attributes as JSON,
// confirmed flag, pending code), and the signed-in session in "CognitoIdentityProviderCache" (last signed-in
// user and that user's id token), as the real SDK caches it on the phone. Results reach the handlers on the
// main thread. A code the real service would email (sign-up confirmation, password reset) is a random
// 6-digit number, written to the log (tag "CognitoUserPool") and readable with lastCodeSentTo(userId), so a
// person or a test can enter it. The only password rule is a minimum length of 8.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.regions.Regions;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;

public class CognitoUserPool {

    static final String TAG = "CognitoUserPool";
    static final int MIN_PASSWORD_LENGTH = 8;

    private static CognitoUserPool lastPool;

    final SharedPreferences users;
    final SharedPreferences cache;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String lastAuthUserKey;
    private final String clientId;
    private final SecureRandom random = new SecureRandom();

    public CognitoUserPool(Context context, String userPoolId, String clientId, String clientSecret, Regions region) {
        Context app = context.getApplicationContext();
        this.users = app.getSharedPreferences("CognitoUserPoolStub." + userPoolId, Context.MODE_PRIVATE);
        this.cache = app.getSharedPreferences("CognitoIdentityProviderCache", Context.MODE_PRIVATE);
        this.clientId = clientId;
        this.lastAuthUserKey = "CognitoIdentityProvider." + clientId + ".LastAuthUser";
        lastPool = this;
    }

    /**
     * The code last "sent" to userId (sign-up confirmation or password reset) by the most recently created
     * pool, or null when none is pending.
     */
    public static String lastCodeSentTo(String userId) {
        return lastPool == null ? null : lastPool.users.getString(userId + ".code", null);
    }

    /** The last signed-in user; a user with a null id when nobody is signed in. */
    public CognitoUser getCurrentUser() {
        return new CognitoUser(this, cache.getString(lastAuthUserKey, null));
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(this, userId);
    }

    /**
     * Creates an unconfirmed user and sends a confirmation code; fails when the user exists, the id or
     * password is empty, or the password is too short.
     */
    public void signUpInBackground(final String userId, final String password, final CognitoUserAttributes userAttributes,
                                   final Map<String, String> validationData, final SignUpHandler callback) {
        final Exception failure;
        if (userId == null || userId.isEmpty() || password == null) {
            failure = serviceException("1 validation error detected: Value at 'username' failed to satisfy constraint",
                    "InvalidParameterException");
        } else if (exists(userId)) {
            failure = serviceException("User already exists", "UsernameExistsException");
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            failure = serviceException("Password did not conform with policy: Password not long enough",
                    "InvalidPasswordException");
        } else {
            failure = null;
            users.edit()
                    .putString(userId + ".password", password)
                    .putString(userId + ".attributes", new JSONObject(userAttributes.getAttributes()).toString())
                    .putBoolean(userId + ".confirmed", false)
                    .commit();
        }
        if (failure != null) {
            mainHandler.post(() -> callback.onFailure(failure));
            return;
        }
        final CognitoUserCodeDeliveryDetails details = sendCode(userId);
        mainHandler.post(() -> callback.onSuccess(new CognitoUser(this, userId), false, details));
    }

    boolean exists(String userId) {
        return userId != null && users.contains(userId + ".password");
    }

    /** Makes, keeps and "emails" a new 6-digit code for userId. */
    CognitoUserCodeDeliveryDetails sendCode(String userId) {
        String code = String.format("%06d", random.nextInt(1000000));
        users.edit().putString(userId + ".code", code).commit();
        String destination = maskedEmail(email(userId));
        Log.i(TAG, "code " + code + " sent to " + userId + " (" + destination + ")");
        return new CognitoUserCodeDeliveryDetails(destination, "EMAIL", "email");
    }

    /** The user's email attribute, or the user id itself when it has none. */
    String email(String userId) {
        String email = attributes(userId).optString("email", "");
        return email.isEmpty() ? userId : email;
    }

    JSONObject attributes(String userId) {
        try {
            return new JSONObject(users.getString(userId + ".attributes", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    String idTokenKey(String userId) {
        return "CognitoIdentityProvider." + clientId + "." + userId + ".idToken";
    }

    String lastAuthUserKey() {
        return lastAuthUserKey;
    }

    /** "jane@example.com" -> "j***@e***.com", the way the service shows where a code went. */
    static String maskedEmail(String email) {
        int at = email.indexOf('@');
        int dot = email.lastIndexOf('.');
        if (at < 1 || dot < at + 2) {
            return email.charAt(0) + "***";
        }
        return email.charAt(0) + "***@" + email.charAt(at + 1) + "***" + email.substring(dot);
    }

    /** An exception whose message reads like the service's, error code included, as the app matches on it. */
    static Exception serviceException(String message, String errorCode) {
        return new Exception(message + " (Service: AmazonCognitoIdentityProvider; Status Code: 400; Error Code: "
                + errorCode + ")");
    }
}
