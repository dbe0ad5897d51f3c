/*
 * Launch screen that waits one second after each resume, then checks the Play Store for a newer
 * version and routes the user. The current version comes from PackageManager and the store version
 * from a Jsoup scrape in CheckForLatestVersion; isNewerVersion compares the two, and a newer store
 * version shows a blocking update dialog. Otherwise, or when the scrape fails, a stored logged_in
 * flag chooses between two paths: restoring the Cognito user session through
 * authenticationHandler, or fetching a guest identity through GetAWSIdentity. A successful route
 * starts MainActivity or WalkThroughActivity and finishes this activity, and onPause cancels the
 * pending start.
 */
package com.velrato;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.home.view.MainActivity;
import com.velrato.walkthrough.view.WalkThroughActivity;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class SplashActivity extends AppCompatActivity {

    /**
     * Version name of the installed package, set in checkForNewVersion before the store lookup
     * starts.
     */
    String currentVersion;
    /**
     * Store version written on the background thread; it stays null when the scrape fails, and
     * onPostExecute treats that as no update.
     */
    String latestVersion;
    /**
     * Holds the update dialog once it is shown.
     */
    Dialog dialog;
    /**
     * Current user of the Cognito user pool, set in checkLoginStatus.
     */
    CognitoUser cognitoUser;

    /**
     * Schedules mRunnable on the main thread; onResume posts it and onPause removes it.
     */
    private Handler threadHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        //Check for clearing old preferences and set default preference if not created.
        if (!AppController.getBooleanPreference("is_first_launch", false)) {
            // Preference reads default to false, so this block runs on first launch and again
            // whenever is_first_launch is gone. The flag is stored after the clear, so the clear
            // does not wipe it.
            AppController.clearPreferences(this);
            AppController.setPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
            AppController.storeBooleanPreferences("is_first_launch", true);
        }

        // Created on the main thread, so mRunnable runs there.
        threadHandler = new Handler();
        // Shows the progress bar and starts the version check. Because onPause removes this,
        // leaving within the second skips the check, and coming back schedules it again.
        mRunnable = () -> {
            runOnUiThread(() -> findViewById(R.id.progressBar2).setVisibility(View.VISIBLE));
            checkForNewVersion();
        };
    }

    /**
     * If the package info cannot be read, the store lookup is skipped and the session check runs
     * at once, whatever the logged_in flag says.
     */
    private void checkForNewVersion() {
        PackageManager pm = getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(getPackageName(), 0);
            currentVersion = pInfo.versionName;
            new CheckForLatestVersion().execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If error occurring in checking update.
            checkLoginStatus();
        }
    }

    //go to the next page
    private void goToIntro() {
        // Opens MainActivity, the same target as goToMain, and finishes the splash so Back does
        // not return to it.
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        SplashActivity.this.finish();
    }

    private void goToMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        SplashActivity.this.finish();
    }

    private void checkLoginStatus() {

        // Takes the pool's current user and loads its session off the main thread; the outcome
        // arrives in authenticationHandler.
        cognitoUser = AppController.cognitoUserPool.getCurrentUser();

        cognitoUser.getSessionInBackground(authenticationHandler);

    }

    /**
     * A valid session goes to MainActivity. Missing details and failures fall back to the identity
     * pool logins and to Facebook and Google sign-in state before choosing goToMain or goToIntro.
     */
    AuthenticationHandler authenticationHandler = new AuthenticationHandler() {
        @Override
        public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {

            // The ID token is what gets linked to the identity pool and stored below.
            String idToken = userSession.getIdToken().getJWTToken();

            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    SplashActivity.this,    /* get the context for the application */
                    Utils.AWS_IDENTITY_POOL_ID,    /* Identity Pool ID */
                    Utils.COGNITO_REGION_ID
            );

            // A null map is replaced with a fresh one, so the token can still be added.
            Map<String, String> logins = credentialsProvider.getLogins();
            if (logins == null) {
                logins = new HashMap<>();
            }

            // Keys the token by the user pool provider name, so the identity pool can federate
            // this user pool sign-in.
            logins.put("cognito-idp.us-east-1.amazonaws.com/" + Utils.COGNITO_USER_POOL_ID, idToken);
            credentialsProvider.setLogins(logins);

            // Stored under login_user_access_token, although the value is the ID token.
            AppController.storeStringPreferences("login_user_access_token", idToken);

            goToMain();

        }

        @Override
        public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {

            // Here the user is routed by cached identity pool logins and by social sign-in state
            // instead of being asked for credentials.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    SplashActivity.this,
                    Utils.AWS_IDENTITY_POOL_ID,
                    Utils.COGNITO_REGION_ID
            );

            Map<String, String> logins = credentialsProvider.getLogins();

            if (logins.size() == 0) {
                //if user not logged in
                goToIntro();
            } else {
                // A Facebook token counts only while it is unexpired. With neither such a token
                // nor a last Google account the user goes to goToIntro; with either, to goToMain.
                AccessToken token = AccessToken.getCurrentAccessToken();
                boolean loggedIn = token != null && !token.isExpired();

                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(SplashActivity.this);

                if (!loggedIn && account == null) {
                    goToIntro();
                } else {
                    goToMain();
                }
            }

        }

        @Override
        public void getMFACode(MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {


        }

        @Override
        public void authenticationChallenge(ChallengeContinuation continuation) {

        }

        @Override
        public void onFailure(Exception exception) {

            // Same routing as getAuthenticationDetails, except that a null logins map, rather than
            // an empty one, means not logged in.
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    SplashActivity.this,
                    Utils.AWS_IDENTITY_POOL_ID,
                    Utils.COGNITO_REGION_ID
            );

            Map<String, String> logins = credentialsProvider.getLogins();

            if (logins == null) {
                //if user not logged in
                goToIntro();
            } else {
                AccessToken token = AccessToken.getCurrentAccessToken();
                boolean loggedIn = token != null && !token.isExpired();

                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(SplashActivity.this);

                if (!loggedIn && account == null) {
                    goToIntro();
                } else {
                    goToMain();
                }
            }
        }
    };

    /**
     * Scrapes the store listing off the main thread, then chooses on the main thread between the
     * update dialog and the session or guest path.
     */
    @SuppressLint("StaticFieldLeak")
    private class CheckForLatestVersion extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                // Any failure here, including too few matching elements for index 6, is caught and
                // leaves latestVersion null.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.velrato").get();
                Elements element = document.getElementsByClass("htlgb");

                latestVersion = element.get(6).text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The returned object is empty and is only passed through to onPostExecute.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {

            // Both outer branches share the same fallback: the logged_in flag picks
            // checkLoginStatus or a guest identity.
            if (latestVersion != null) {
                //if play store version is higher than present application version
                if (isNewerVersion(latestVersion, currentVersion)) {
                    showUpdateDialog();
                } else {
                    //check the session if logged in, otherwise get a guest identity
                    if (AppController.getBooleanPreference("logged_in", false)) {
                        checkLoginStatus();
                    } else {
                        new GetAWSIdentity().execute();
                    }
                }
            } else {
                //check the session if logged in, otherwise get a guest identity
                if (AppController.getBooleanPreference("logged_in", false)) {
                    checkLoginStatus();
                } else {
                    new GetAWSIdentity().execute();
                }
            }
            super.onPostExecute(jsonObject);
        }
    }

    /**
     * Compares dotted versions number by number, a missing number counting as 0 ("1.10" is newer
     * than "1.9.1"); a part that is not a number ends the compare as no newer version.
     */
    private static boolean isNewerVersion(String latest, String current) {
        // Example: latest "2.0" against current "2" compares 2 with 2, then 0 with the missing 0,
        // so the loop ends and the result is false. "1.3" against "1.2.9" returns true at the
        // second number.
        String[] latestParts = latest.trim().split("\\.");
        String[] currentParts = current.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
                int l = i < latestParts.length ? Integer.parseInt(latestParts[i]) : 0;
                int c = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                if (l != c) {
                    return l > c;
                }
            }
        } catch (NumberFormatException e) {
            // A part such as "3-beta" lands here, and the method falls through to false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Makes sure a guest identity id is stored, then sends the user to the walkthrough or on to
     * MainActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private class GetAWSIdentity extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // A provider is created and an id fetched only while no id is stored. getIdentityId
            // may go over the network, so this stays in doInBackground.
            if (AppController.getStringPreference("aws_guest_identity_id", "").equals("")) {
                CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                        SplashActivity.this,    /* get the context for the application */
                        "YOUR_COGNITO_GUEST_IDENTITY_POOL_ID",    /* Identity Pool ID */
                        Utils.COGNITO_REGION_ID
                );
                String identityId = credentialsProvider.getIdentityId();
                AppController.storeStringPreferences("aws_guest_identity_id", identityId);
            }

            return "";
        }

        @Override
        protected void onPostExecute(String response) {

            // When isWalkThrough is true the walkthrough is skipped and goToIntro opens
            // MainActivity; otherwise WalkThroughActivity opens.
            if (AppController.getBooleanPreference("isWalkThrough", false)) {
                goToIntro();
            } else {
                Intent intent = new Intent(SplashActivity.this, WalkThroughActivity.class);
                startActivity(intent);
                finish();
            }
            super.onPostExecute(response);
        }
    }

    /**
     * Update prompt that Back and outside touches cannot dismiss, so the user must pick a button.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.new_update));
        dialogBuilder.setMessage(getString(R.string.update_available));
        // Update opens the store listing through the market scheme and finishes the splash without
        // continuing the login flow.
        dialogBuilder.setPositiveButton(getString(R.string.text_update), (dialog, whichButton) -> {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.velrato"));
            startActivity(i);
            dialog.dismiss();
            SplashActivity.this.finish();
        });
        // Cancel continues exactly as when no newer version exists.
        dialogBuilder.setNegativeButton(getString(R.string.text_cancel), (dialog, whichButton) -> {
            dialog.dismiss();
            if (AppController.getBooleanPreference("logged_in", false)) {
                checkLoginStatus();
            } else {
                new GetAWSIdentity().execute();
            }
        });
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the delayed start, so the check and navigation do not begin while the activity is
        // paused.
        threadHandler.removeCallbacks(mRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        threadHandler.postDelayed(mRunnable, 1000);
    }

}
