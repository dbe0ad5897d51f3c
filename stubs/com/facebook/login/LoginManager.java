// Stand-in for the Facebook SDK's com.facebook.login.LoginManager. logInWithReadPermissions starts a
// stand-in Facebook login screen for a result:
//     activity.startActivityForResult(new Intent("com.facebook.LOGIN") + extra "permissions", 64206)
// No app answers that intent; whoever plays the user (a test, or the start script) answers it by handing the
// activity the result, e.g. under Robolectric
//     shadowOf(activity).receiveResult(startedIntent, Activity.RESULT_OK,
//             new Intent().putExtra("email", "jane@example.com").putExtra("name", "Jane Doe"));
// which reaches the app's onActivityResult and then CallbackManager.onActivityResult(64206, ...):
//   RESULT_OK with data: a new AccessToken (an unsigned JWT-shaped string with that email and name, issuer
//     "facebook", see com.velrato.stubs.StubTokens) becomes the current token and the callback hears onSuccess;
//     leave out "email" for a user who gave Facebook no email;
//   RESULT_CANCELED: onCancel;  RESULT_OK without data: onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.velrato.stubs.StubTokens;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.UUID;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 64206;
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE,
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            String email = data.getStringExtra("email");
            String name = data.getStringExtra("name");
            String userId = UUID.nameUUIDFromBytes((email + "|" + name).getBytes()).toString();
            AccessToken token = new AccessToken(StubTokens.make(email, name, "facebook"), userId,
                    new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("Login failed: no result from the login screen"));
        }
        return true;
    }
}
