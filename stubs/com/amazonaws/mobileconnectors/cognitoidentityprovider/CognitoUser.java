// Stand-in for the AWS Cognito Identity Provider SDK's CognitoUser: sign-in, sign-out, sign-up confirmation
// and password reset against the stand-in CognitoUserPool's stored users. Results reach the handlers on the
// main thread. A signed-in session is kept until signOut; its id token is an unsigned JWT-shaped string
// (com.velrato.stubs.StubTokens) with the user's email, name (the "given_name" or "name" attribute) and
// issuer "cognito".
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.SharedPreferences;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens.CognitoIdToken;
import com.velrato.stubs.StubTokens;

import org.json.JSONObject;

import static com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool.serviceException;

public class CognitoUser {

    private final CognitoUserPool pool;
    private String userId;

    CognitoUser(CognitoUserPool pool, String userId) {
        this.pool = pool;
        this.userId = userId;
    }

    /**
     * With a cached session for this user, onSuccess; otherwise the handler is asked for the user id and
     * password through getAuthenticationDetails.
     */
    public void getSessionInBackground(final AuthenticationHandler callback) {
        final String idToken = userId == null ? null : pool.cache.getString(pool.idTokenKey(userId), null);
        if (idToken != null) {
            pool.mainHandler.post(() -> callback.onSuccess(new CognitoUserSession(new CognitoIdToken(idToken)), null));
        } else {
            final AuthenticationContinuation continuation = new AuthenticationContinuation(this, callback);
            pool.mainHandler.post(() -> callback.getAuthenticationDetails(continuation, userId));
        }
    }

    /**
     * Run by AuthenticationContinuation.continueTask: checks the user id and password; on success the
     * session is cached and this user becomes the current user.
     */
    public void authenticate(AuthenticationDetails details, final AuthenticationHandler callback) {
        String id = details == null ? null : details.getUserId();
        final Exception failure;
        if (id == null || id.isEmpty() || details.getPassword() == null) {
            failure = serviceException("Missing required parameter USERNAME or PASSWORD", "InvalidParameterException");
        } else if (!pool.exists(id)) {
            failure = serviceException("User does not exist.", "UserNotFoundException");
        } else if (!details.getPassword().equals(pool.users.getString(id + ".password", null))) {
            failure = serviceException("Incorrect username or password.", "NotAuthorizedException");
        } else if (!pool.users.getBoolean(id + ".confirmed", false)) {
            failure = serviceException("User is not confirmed.", "UserNotConfirmedException");
        } else {
            failure = null;
        }
        if (failure != null) {
            pool.mainHandler.post(() -> callback.onFailure(failure));
            return;
        }
        userId = id;
        JSONObject attributes = pool.attributes(id);
        String name = attributes.optString("given_name", attributes.optString("name", ""));
        final String idToken = StubTokens.make(pool.email(id), name, "cognito");
        pool.cache.edit()
                .putString(pool.idTokenKey(id), idToken)
                .putString(pool.lastAuthUserKey(), id)
                .commit();
        pool.mainHandler.post(() -> callback.onSuccess(new CognitoUserSession(new CognitoIdToken(idToken)), null));
    }

    /** Drops this user's cached session (and the current-user mark when it is this user). */
    public void signOut() {
        if (userId == null) {
            return;
        }
        SharedPreferences.Editor editor = pool.cache.edit().remove(pool.idTokenKey(userId));
        if (userId.equals(pool.cache.getString(pool.lastAuthUserKey(), null))) {
            editor.remove(pool.lastAuthUserKey());
        }
        editor.commit();
    }

    /** Sends a reset code to a confirmed user and asks the handler for it through getResetCode. */
    public void forgotPasswordInBackground(final ForgotPasswordHandler callback) {
        final Exception failure;
        if (!pool.exists(userId)) {
            failure = serviceException("Username/client id combination not found.", "UserNotFoundException");
        } else if (!pool.users.getBoolean(userId + ".confirmed", false)) {
            failure = serviceException("Cannot reset password for the user as there is no registered/verified email"
                    + " or phone_number", "InvalidParameterException");
        } else {
            failure = null;
        }
        if (failure != null) {
            pool.mainHandler.post(() -> callback.onFailure(failure));
            return;
        }
        final ForgotPasswordContinuation continuation =
                new ForgotPasswordContinuation(this, pool.sendCode(userId), callback);
        pool.mainHandler.post(() -> callback.getResetCode(continuation));
    }

    /** Sets a new password when the reset code is the one sent. */
    public void confirmPassword(String verificationCode, String newPassword, final ForgotPasswordHandler callback) {
        final Exception failure;
        String code = pool.exists(userId) ? pool.users.getString(userId + ".code", null) : null;
        if (code == null || !code.equals(verificationCode)) {
            failure = serviceException("Invalid verification code provided, please try again.", "CodeMismatchException");
        } else if (newPassword == null || newPassword.length() < CognitoUserPool.MIN_PASSWORD_LENGTH) {
            failure = serviceException("Password does not conform to policy: Password not long enough",
                    "InvalidPasswordException");
        } else {
            failure = null;
            pool.users.edit().putString(userId + ".password", newPassword).remove(userId + ".code").commit();
        }
        pool.mainHandler.post(() -> {
            if (failure != null) {
                callback.onFailure(failure);
            } else {
                callback.onSuccess();
            }
        });
    }

    /** Confirms the sign-up when the code is the one sent. */
    public void confirmSignUpInBackground(String confirmationCode, boolean forcedAliasCreation,
                                          final GenericHandler callback) {
        final Exception failure;
        if (!pool.exists(userId)) {
            failure = serviceException("Username/client id combination not found.", "UserNotFoundException");
        } else if (pool.users.getBoolean(userId + ".confirmed", false)) {
            failure = serviceException("User cannot be confirmed. Current status is CONFIRMED", "NotAuthorizedException");
        } else if (!pool.users.getString(userId + ".code", "").equals(confirmationCode)) {
            failure = serviceException("Invalid verification code provided, please try again.", "CodeMismatchException");
        } else {
            failure = null;
            pool.users.edit().putBoolean(userId + ".confirmed", true).remove(userId + ".code").commit();
        }
        pool.mainHandler.post(() -> {
            if (failure != null) {
                callback.onFailure(failure);
            } else {
                callback.onSuccess();
            }
        });
    }

    /** Sends a new confirmation code to an unconfirmed user. */
    public void resendConfirmationCodeInBackground(final VerificationHandler callback) {
        final Exception failure;
        if (!pool.exists(userId)) {
            failure = serviceException("Username/client id combination not found.", "UserNotFoundException");
        } else if (pool.users.getBoolean(userId + ".confirmed", false)) {
            failure = serviceException("User is already confirmed.", "InvalidParameterException");
        } else {
            failure = null;
        }
        if (failure != null) {
            pool.mainHandler.post(() -> callback.onFailure(failure));
            return;
        }
        final CognitoUserCodeDeliveryDetails details = pool.sendCode(userId);
        pool.mainHandler.post(() -> callback.onSuccess(details));
    }
}
