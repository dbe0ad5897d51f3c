/*
 * Sets up app-wide state when the process starts: it loads the default shared preferences into a
 * static field, builds the Cognito user pool and the Pinpoint manager, and initialises the
 * Facebook SDK. The static preference helpers all read that field, so they only work after
 * onCreate has called setPreferences; before that they throw a NullPointerException. Every store
 * helper writes with commit, which is synchronous. clearPreferences undoes a login in a fixed
 * order: it resets the cached data in Utils, signs out of Cognito, Facebook and Google, clears the
 * cached AWS credentials, and then wipes the preferences.
 */
package com.velrato.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.velrato.server.rest.VelratoRestClient;
import com.velrato.views.TypeFaceProvider;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.HashMap;

@SuppressLint("StaticFieldLeak")
public class AppController extends Application {

    /**
     * This object is for AWS Cognito
     */
    public static CognitoUserPool cognitoUserPool;

    /**
     * Created in onCreate, so it stays null until the Application has started.
     */
    public static PinpointManager pinpointManager;

    /**
     * Null until setPreferences runs; every getter and store helper below dereferences it.
     */
    private static SharedPreferences preferences;

    private static VelratoRestClient velratoRestClient;

    /**
     * Cache of loaded typefaces keyed by font name, so each font is built once per process.
     */
    private static HashMap<String, Typeface> fonts = new HashMap<>();

    /**
     * The context is only used the first time a name is requested. A null typeface from the
     * provider is cached as well, because containsKey then returns true, so that name is never
     * retried.
     */
    public static Typeface getTypeface(String fontName, Context context) {
        if (!fonts.containsKey(fontName)) {
            Typeface typeface = TypeFaceProvider.getTypeFace(context, fontName);
            fonts.put(fontName, typeface);
        }
        return fonts.get(fontName);
    }


    public static void setPreferences(SharedPreferences pref) {
        preferences = pref;
    }

    public static String getStringPreference(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * commit writes on the calling thread and its boolean result is ignored; the lint suppression
     * covers using commit instead of apply.
     */
    @SuppressLint("ApplySharedPref")
    public static void storeBooleanPreferences(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public static void storeStringPreferences(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static Boolean getBooleanPreference(String key, Boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * The second argument is the default returned when the key is absent, not a value to store.
     */
    public static int getIntegerPreferences(String key, int value) {
        return preferences.getInt(key, value);
    }

    @SuppressLint("ApplySharedPref")
    public static void storeIntegerPreference(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must run before anything calls the static preference helpers.
        setPreferences(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        // The user pool reads its IDs, secret and region from the constants in Utils.
        cognitoUserPool = new CognitoUserPool(this, Utils.COGNITO_USER_POOL_ID,
                Utils.COGNITO_CLIENT_ID, Utils.COGNITO_CLIENT_SECRET, Utils.COGNITO_REGION_ID);
        FacebookSdk.sdkInitialize(this);
        pinpointManager = new PinpointManager(this);
    }


    /**
     * Singleton: only the first call's context and max-age are used. Later calls return that same
     * client whatever they pass.
     */
    public static VelratoRestClient getVelratoRestClient(Context context, int maxAgeSeconds) {
        if (velratoRestClient == null) {
            velratoRestClient = new VelratoRestClient(context, maxAgeSeconds);
        }
        return velratoRestClient;
    }

    /**
     * Unlike the other overload, this builds a new client on every call and leaves the cached one
     * untouched.
     */
    public static VelratoRestClient getVelratoRestClient(Context context, String earlyAccessToken) {
        return new VelratoRestClient(context, earlyAccessToken);
    }

    @SuppressLint("ApplySharedPref")
    public static void clearPreferences(Context context) {
        Utils.clearUtilsData();
        // This needs cognitoUserPool, which is set in onCreate.
        AppController.cognitoUserPool.getCurrentUser().signOut();
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()).signOut();
        // The provider is built on the same identity pool and region, so clearCredentials drops
        // the cached session credentials and clear also drops the stored identity.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                Utils.AWS_IDENTITY_POOL_ID, // Identity Pool ID
                Utils.COGNITO_REGION_ID // Region
        );
        credentialsProvider.clearCredentials();
        credentialsProvider.clear();
        // This removes every key in the default preferences but the first-launch mark, so the
        // first-launch reset runs once per install.
        boolean firstLaunchDone = preferences.getBoolean("is_first_launch", false);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        // The literal matches Constants.IS_FIRST_LAUNCH. A missing value is written back as false.
        editor.putBoolean("is_first_launch", firstLaunchDone);
        editor.commit();
    }
}
