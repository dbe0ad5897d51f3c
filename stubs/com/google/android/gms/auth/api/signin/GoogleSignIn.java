// Stand-in for Google Play services' GoogleSignIn. The last signed-in account is kept in SharedPreferences,
// as the real one keeps it on the phone. The app starts GoogleSignInClient.getSignInIntent()
// (action "com.google.android.gms.auth.GOOGLE_SIGN_IN") for a result; no app answers that intent, so whoever
// plays the user (a test, or the start script) hands the activity the result, e.g. under Robolectric
//     shadowOf(activity).receiveResult(startedIntent, Activity.RESULT_OK,
//             new Intent().putExtra("email", "jane@example.com").putExtra("displayName", "Jane Doe"));
// getSignedInAccountFromIntent then gives a task holding the account (id token: an unsigned JWT-shaped string
// with that email and name, issuer "google", see com.velrato.stubs.StubTokens) and keeps it as the last
// signed-in account; a null intent or one without those extras (cancelled) gives a task whose getResult
// throws ApiException 12501.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.velrato.stubs.StubTokens;

public final class GoogleSignIn {

    static final int SIGN_IN_CANCELLED = 12501;

    private static Context applicationContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString("email", null);
        if (email == null) {
            return null;
        }
        return new GoogleSignInAccount(email, prefs.getString("displayName", null), prefs.getString("idToken", null));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        synchronized (GoogleSignIn.class) {
            applicationContext = context.getApplicationContext();
        }
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra("email") || !data.hasExtra("displayName")) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        String email = data.getStringExtra("email");
        String displayName = data.getStringExtra("displayName");
        GoogleSignInAccount account = new GoogleSignInAccount(email, displayName,
                StubTokens.make(email, displayName, "google"));
        Context context;
        synchronized (GoogleSignIn.class) {
            context = applicationContext;
        }
        if (context != null) {
            prefs(context).edit()
                    .putString("email", email)
                    .putString("displayName", displayName)
                    .putString("idToken", account.getIdToken())
                    .commit();
        }
        return Tasks.forResult(account);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
