/*
 * Signs the user in with email and password through a Cognito user pool, or with Google or
 * Facebook, then completes the app login through VelratoResponseHandler. Every successful provider
 * path ends in setLoginValues. It stores session preferences, adds the provider token to the
 * Cognito identity logins and calls velratoLogin, which reports back as a Message to loginHandler.
 * The handler saves the user's ID, name and email, then either returns RESULT_OK to a caller that
 * passed isFromLoginTrigger or opens MainActivity. loadingProgress is shown when a sign-in starts
 * and hidden by the result and failure callbacks.
 */
package com.velrato.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Logger;
import com.velrato.app.Utils;
import com.velrato.forgotpassword.view.ForgotPasswordActivity;
import com.velrato.home.view.MainActivity;
import com.velrato.model.UserData;
import com.velrato.server.VelratoResponseHandler;
import com.velrato.signup.view.SignUpActivity;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity {

    private EditText etUserName, etPassword;
    Button signInButton;
    /**
     * onActivityResult compares against this value to tell the Google result apart from results it
     * forwards to the Facebook callback manager.
     */
    final int RC_SIGN_IN = 100; // code for google sign-in

    /**
     * Built in the constructor and handed to getSessionInBackground by checkPasswordValidation.
     * The Cognito SDK drives it through the credentials, MFA, success and failure steps.
     */
    AuthenticationHandler authenticationHandler;
    CallbackManager callbackManager;
    GoogleSignInClient mGoogleSignInClient;

    /**
     * Set from the trimmed field text on each sign-in click and read later by
     * getAuthenticationDetails, so they hold the values of the most recent attempt.
     */
    String password;
    String email;
    String storedAccessToken;
    String callFromActivity;
    View loadingProgress;
    Handler loginHandler;
    CognitoUser cognitoUser;

    /**
     * This constructor handle AuthenticationHandler & Handler
     */
    public LoginActivity() {

        authenticationHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                // The Cognito ID token is forwarded as the identity-pool login. Its key joins the
                // fixed user-pool host with Utils.COGNITO_USER_POOL_ID, and the login is marked as
                // not social.
                String token = userSession.getIdToken().getJWTToken();
                setLoginValues("cognito-idp.us-east-1.amazonaws.com/" + Utils.COGNITO_USER_POOL_ID, "cognito", token, false);
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String UserId) {
                // Supplies the email and password captured at the last sign-in click. continueTask
                // then lets the SDK go on to onSuccess, getMFACode or onFailure.
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(email, password, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(final MultiFactorAuthenticationContinuation continuation) {
                // Builds a single-line input inside a FrameLayout so that the dialog_edit_text
                // margins can be applied on both sides.
                final EditText mfaInput = new EditText(LoginActivity.this);
                mfaInput.setSingleLine();
                FrameLayout container = new FrameLayout(LoginActivity.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                mfaInput.setLayoutParams(params);
                container.addView(mfaInput);

                // Only Confirm resumes the continuation; Cancel (or back) drops this attempt and
                // hides the loading overlay, so the user can sign in again.
                AlertDialog multiFactorAuthDialog = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(getString(R.string.confirmation_code))
                        .setMessage(getString(R.string.mfa_confirmation_code))
                        .setView(container)
                        .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                            // The code is passed exactly as typed, with no trimming. continueTask
                            // resumes the same sign-in, which ends in onSuccess or onFailure.
                            continuation.setMfaCode(mfaInput.getText().toString());
                            continuation.continueTask();
                        })
                        .setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> loadingProgress.setVisibility(View.GONE))
                        .setOnCancelListener(dialog -> loadingProgress.setVisibility(View.GONE))
                        .create();
                multiFactorAuthDialog.show();
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {

            }

            @Override
            public void onFailure(Exception e) {
                // Hides the overlay and shows the generic login_unsucc message whatever the
                // exception holds.
                loadingProgress.setVisibility(View.GONE);
                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.login))
                        .setMessage(getString(R.string.login_unsucc))
                        .setPositiveButton(getString(R.string.ok), null)
                        .create();
                alertDialog.show();
            }
        };

        // Created without a Looper, so it runs on the thread that constructs the activity;
        // velratoLogin reports its result here.
        loginHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loadingProgress.setVisibility(View.GONE);
                // The result Bundle carries either a serialized UserData under userData, or none
                // plus an optional errorMessage.
                UserData userData = (UserData) msg.getData().getSerializable("userData");
                if (userData != null) {
                    Logger.showLongMessage(getApplicationContext(), getString(R.string.sign_in_succ));
                    AppController.storeStringPreferences("ID", userData.getId());
                    // The full name is stored as first name, a space, then last name, for example
                    // "Ana Ruiz".
                    AppController.storeStringPreferences("name", userData.getFirstName() +" "+ userData.getLastName());
                    AppController.storeStringPreferences("user_email", userData.getEmail());
                    // A caller that launched this screen with isFromLoginTrigger gets RESULT_OK
                    // and resumes. Otherwise MainActivity is started. In both cases this screen
                    // finishes.
                    if (getIntent().getBooleanExtra("isFromLoginTrigger", false)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A missing or empty errorMessage falls back to the generic login_unsucc text.
                    // Any other value is shown to the user as it stands.
                    if (msg.getData().getString("errorMessage", "").equals("")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.login))
                                .setMessage(getString(R.string.login_unsucc))
                                .setPositiveButton(getString(R.string.ok), null)
                                .create();
                        alertDialog.show();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.login))
                                .setMessage(msg.getData().getString("errorMessage", ""))
                                .setPositiveButton(getString(R.string.ok), null)
                                .create();
                        alertDialog.show();
                    }
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    void init() {
        // Reads the launching intent's extras and wires every button. Sign-in paths show
        // loadingProgress before they start.
        callFromActivity = getIntent().getStringExtra("calling_activity");
        loadingProgress = findViewById(R.id.progressDialog);
        etUserName = findViewById(R.id.user_name);
        if (email != null) {
            etUserName.setText(email);
        }
        etUserName.requestFocus();
        // Objects.requireNonNull throws if the input method service is unavailable. Otherwise the
        // keyboard is requested for the focused email field.
        Objects.requireNonNull((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(etUserName, InputMethodManager.SHOW_IMPLICIT);
        etPassword = findViewById(R.id.password);
        if (password != null) {
            etPassword.setText(password);
        }
        signInButton = findViewById(R.id.button_sign_in);
        TextView textCreateAccount = findViewById(R.id.create_account);

        signInButton.setOnClickListener(v -> {
            email = etUserName.getText().toString().trim();
            password = etPassword.getText().toString().trim();
            // storedAccessToken is refreshed from preferences on each click, with an empty string
            // when nothing is stored.
            storedAccessToken = AppController.getStringPreference("login_user_access_token", "");

            // The && chain stops at the first failing check, so only that field gets an error. For
            // example, an empty email shows only the email_id error, and "bob" shows only
            // valid_email_id.
            if (checkEmailIdEmpty(email, LoginActivity.this) && checkEmailIdValidation(email, LoginActivity.this) && checkPasswordEmpty(password, LoginActivity.this)) {
                checkPasswordValidation(password, LoginActivity.this);
            }
        });

        // The overlay is shown before the Google sign-in activity launches. The result returns
        // through onActivityResult.
        findViewById(R.id.layGooglePlus).setOnClickListener(v -> {
            loadingProgress.setVisibility(View.VISIBLE);
            googleSignIn();
        });

        // The callback manager must exist before any Facebook login starts, because
        // onActivityResult forwards non-Google results to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful Facebook login goes through the same path as an already logged-in
                // token.
                fbGraphRequest(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                loadingProgress.setVisibility(View.GONE);
                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.login))
                        .setMessage(getString(R.string.login_unsucc))
                        .setPositiveButton(getString(R.string.ok), null)
                        .create();
                alertDialog.show();
            }

            @Override
            public void onError(FacebookException error) {
                loadingProgress.setVisibility(View.GONE);
                AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).setTitle(getString(R.string.login))
                        .setMessage(getString(R.string.login_unsucc))
                        .setPositiveButton(getString(R.string.ok), null)
                        .create();
                alertDialog.show();
            }
        });

        findViewById(R.id.layFacebook).setOnClickListener(v -> {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            // A current, unexpired token skips the Facebook login dialog and goes straight to
            // fbGraphRequest.
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            loadingProgress.setVisibility(View.VISIBLE);
            if (!isLoggedIn) {
                fbSignIn();
            } else {
                fbGraphRequest(accessToken);
            }
        });

        textCreateAccount.setOnClickListener(v -> {
            Intent signUpIntent = new Intent(LoginActivity.this, SignUpActivity.class);
            // The isFromLoginTrigger flag is passed on unchanged. finish removes this screen, so
            // back from sign-up does not return here.
            signUpIntent.putExtra("isFromLoginTrigger", getIntent().getBooleanExtra("isFromLoginTrigger", false));
            startActivity(signUpIntent);
            finish();
        });

        TextView textForgotPwd = findViewById(R.id.forgot_pwd);
        textForgotPwd.setOnClickListener(v -> {
            Intent forgotPwdIntent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            forgotPwdIntent.putExtra("isFromLoginTrigger", getIntent().getBooleanExtra("isFromLoginTrigger", false));
            startActivity(forgotPwdIntent);
            finish();
        });

        // An optional loginReason extra is shown as a long toast when it is present and not empty.
        String loginReason = getIntent().getStringExtra("loginReason");
        if (loginReason != null && !loginReason.equals("")) {
            Toast.makeText(this, loginReason, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This method used to generate request for google sign-in
     */
    private void googleSignIn() {
        // requestIdToken with the server client ID makes the account carry an ID token, which
        // handleSignInResult sends as the Google login.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 100 is treated as Google sign-in. Every other request code goes to the
        // Facebook CallbackManager.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This method handle google signin task
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when Google sign-in failed or was cancelled, and that
            // case lands in the catch block.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String token = Objects.requireNonNull(account).getIdToken();
            setLoginValues("accounts.google.com", "google", token, true);
        } catch (ApiException e) {
            loadingProgress.setVisibility(View.GONE);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.login))
                    .setMessage(getString(R.string.login_unsucc))
                    .setPositiveButton(getString(R.string.ok), null)
                    .create();
            alertDialog.show();
            e.printStackTrace();
        }
    }

    /**
     * This method handle facebook sign-in
     */
    private void fbSignIn() {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    private void fbGraphRequest(final AccessToken accessToken) {
        // The callback does not use the returned profile object or response. It only forwards the
        // access token's string with the graph.facebook.com key.
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            try {
                setLoginValues("graph.facebook.com", "facebook", accessToken.getToken(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        Bundle parameters = new Bundle();
        // Asks the me request for the id, name and email fields.
        parameters.putString("fields", "id,name,email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();
    }

    /**
     * This method used to set all SharedPreferences values
     */
    private void setLoginValues(String tokenName, String providerName, String token, boolean isSocialLogin) {
        // Each login stores the new token, sets logged_in, resets mobile, profile picture and cart
        // count, and records the provider name and whether the login is social.
        AppController.storeStringPreferences("login_user_access_token", token);
        AppController.storeBooleanPreferences("logged_in", true);
        AppController.storeStringPreferences("version", getString(R.string.latest_version));
        AppController.storeStringPreferences("user_mobile", "");
        AppController.storeStringPreferences("profile_picture", "");
        AppController.storeStringPreferences("provider_name", providerName);
        AppController.storeBooleanPreferences("social_login", isSocialLogin);
        AppController.storeIntegerPreference("cart_count", 0);
        // The identity-pool logins map is keyed by issuer, for example accounts.google.com mapped
        // to the Google ID token.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(LoginActivity.this, Utils.AWS_IDENTITY_POOL_ID, Utils.COGNITO_REGION_ID);
        Map<String, String> logins = credentialsProvider.getLogins();
        // An empty map is replaced by a new HashMap before the token is added. A non-empty map
        // keeps its existing entries and gains or overwrites this issuer's key.
        if (logins.size() == 0) {
            logins = new HashMap<>();
        }
        logins.put(tokenName, token);
        credentialsProvider.setLogins(logins);
        // Runs only after the preferences and the Cognito logins are set, so the request starts
        // from the updated session.
        velratoLogin();
    }

    /**
     * This method used to performs velrato user login
     */
    private void velratoLogin() {
        // The result arrives as a Message on loginHandler, which hides the overlay and routes the
        // user.
        VelratoResponseHandler.getInstance().login(LoginActivity.this, loginHandler);
    }

    /**
     * This method used to check user has entered email or not
     */
    boolean checkEmailIdEmpty(String email, Context context) {
        // Returns true when the email is non-empty. Otherwise it marks the email field with an
        // error, moves focus there and returns false.
        boolean isEntered = false;
        if (!TextUtils.isEmpty(email)) {
            isEntered = true;
        } else {
            etUserName.setError(context.getString(R.string.email_id));
            etUserName.requestFocus();
        }
        return isEntered;
    }

    /**
     * This method used to check user has entered password or not
     */
    boolean checkPasswordEmpty(String password, Context context) {
        // Same pattern as checkEmailIdEmpty, but for the password field with the password_please
        // message.
        boolean isEntered = false;
        if (!TextUtils.isEmpty(password)) {
            isEntered = true;
        } else {
            etPassword.setError(context.getString(R.string.password_please));
            etPassword.requestFocus();
        }
        return isEntered;
    }

    boolean checkEmailIdValidation(String email, Context context) {
        boolean isValid = false;
        // Matches against Android's Patterns.EMAIL_ADDRESS. A failure sets valid_email_id on the
        // email field and focuses it.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            isValid = true;
        } else {
            etUserName.setError(context.getString(R.string.valid_email_id));
            etUserName.requestFocus();
        }
        return isValid;
    }

    /**
     * This method used to check password validation
     */
    void checkPasswordValidation(String password, Activity context) {
        // Rejects only when all three hold: fewer than 8 characters and no character that changes
        // case. For example, "1234567" is rejected, while "abc" and "12345678" go on to Cognito.
        if ((password.length() < 8) && password.equals(password.toLowerCase()) && password.equals(password.toUpperCase())) {
            etPassword.setError(context.getString(R.string.error_password));
            etPassword.requestFocus();
        } else {
            loadingProgress.setVisibility(View.VISIBLE);
            // Looks up the pool user by the typed email and starts the background session. The
            // outcome returns through authenticationHandler.
            cognitoUser = AppController.cognitoUserPool.getUser(email);
            cognitoUser.getSessionInBackground(authenticationHandler);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A caller that used isFromLoginTrigger gets RESULT_CANCELED. A launch flagged
        // isFromLogout opens MainActivity instead of leaving the app.
        if (getIntent().getBooleanExtra("isFromLoginTrigger", false)) {
            setResult(RESULT_CANCELED);
        } else if (getIntent().getBooleanExtra("isFromLogout", false)) {
            Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(mainIntent);
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw field text, untrimmed, under the email and password keys.
        outState.putString("email", etUserName.getText().toString());
        outState.putString("password", etPassword.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Puts the saved values back into the fields that getAuthenticationDetails and init
            // read. A later sign-in click overwrites them with the current field text.
            email = savedInstanceState.getString("email");
            password = savedInstanceState.getString("password");
        }
    }
}
