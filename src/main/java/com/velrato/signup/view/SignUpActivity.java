/*
 * Registers a new account by one of three routes: an email form signed up in a Cognito user pool,
 * Google sign-in, or Facebook login. The email route checks the form and calls signUpInBackground.
 * It then gathers the emailed confirmation code through dialogs and opens a Cognito session to
 * obtain an ID token. Every route ends in setLoginValues, which stores the session in preferences,
 * adds the provider token to Cognito identity credentials and sends the user to the app's backend
 * through VelratoResponseHandler. The backend reply arrives on signUpHandler, where the intent
 * extras isFromCountDown and isFromLoginTrigger decide whether to return a result, open
 * MainActivity or show an error.
 */
package com.velrato.signup.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Logger;
import com.velrato.app.Utils;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;
import com.velrato.model.UserData;
import com.velrato.server.VelratoResponseHandler;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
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

/**
 * The anonymous Cognito and backend callbacks are built in the constructor, before onCreate. They
 * read loadingProgress and the form fields only when they fire, by which time initViews has
 * assigned them.
 */
public class SignUpActivity extends AppCompatActivity {

    private EditText etName, etLName;
    EditText etEmail;
    private EditText etPassword, etConfirmPassword;
    Activity context;
    /**
     * Created again on each Google tap in googleSignIn; its sign-in screen reports back through
     * onActivityResult under RC_SIGN_IN.
     */
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code that onActivityResult uses to pick out the Google result; any other request
     * code is passed to the Facebook callbackManager.
     */
    final int RC_SIGN_IN = 100;
    /**
     * Receives Facebook login results forwarded from onActivityResult and hands them to the
     * callback registered in initViews.
     */
    CallbackManager callbackManager;
    ScrollView parentLayout;

    /**
     * The Cognito user being confirmed and authenticated. It is set from the sign-up result, then
     * replaced by a fresh pool lookup on the typed email whenever a code is confirmed or resent
     * from showConfirmationDialog.
     */
    CognitoUser cognitoUser;
    SignUpHandler signupCallback;
    /**
     * Progress overlay shown while a network step runs; each callback hides it before showing a
     * dialog or leaving.
     */
    View loadingProgress;

    /**
     * Set by onRestoreInstanceState and by checkConfirmPasswordValidation. The email and password
     * here are also the credentials that getAuthenticationDetails gives Cognito, so they must be
     * set before authenticateUser runs.
     */
    String name;
    String email;
    String password;
    String confirmPassword;

    /**
     * confirmationCallback and resendConfirmationCallback drive the emailed-code loop,
     * authenticationHandler opens the session after confirmation, and signUpHandler receives the
     * backend reply.
     */
    GenericHandler confirmationCallback;
    VerificationHandler resendConfirmationCallback;
    AuthenticationHandler authenticationHandler;
    Handler signUpHandler;

    /**
     * Builds every handler once per instance. The backend Handler is created here, so it binds to
     * the looper of the thread that creates the activity, and its handleMessage runs on that
     * thread.
     */
    public SignUpActivity() {

        signupCallback = new SignUpHandler() {
            @Override
            public void onSuccess(final CognitoUser user, boolean signUpConfirmationState,
                                  CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {
                // Kept so the confirmation dialogs and authenticateUser act on the user Cognito
                // has just created.
                cognitoUser = user;
                loadingProgress.setVisibility(View.GONE);
                // False means Cognito still needs the emailed code, so the code prompt opens. True
                // means the account is already confirmed, so the user is sent to LoginActivity
                // rather than signed in here.
                if (!signUpConfirmationState) {
                    showConfirmationDialog();
                } else {
                    new AlertDialog.Builder(SignUpActivity.this)
                            .setTitle(getString(R.string.sign_up))
                            .setMessage(getString(R.string.account_confirmed))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok),
                                    (dialog, which) -> {
                                Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                                // Passes the caller's isFromLoginTrigger flag on, so LoginActivity
                                // can return to the same place this screen would have.
                                intent.putExtra("isFromLoginTrigger",
                                        getIntent().getBooleanExtra("isFromLoginTrigger",
                                                false));
                                startActivity(intent);
                                finish();
                            })
                            .create().show();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                loadingProgress.setVisibility(View.GONE);
                // The raw exception message is matched by substring to choose the dialog text.
                getFriendlyErrorMessage(exception.getMessage());
            }
        };
        confirmationCallback = new GenericHandler() {
            @Override
            public void onSuccess() {
                // A correct code only confirms the account; the session that yields the ID token
                // still has to be opened.
                authenticateUser();
            }

            @Override
            public void onFailure(Exception exception) {
                loadingProgress.setVisibility(View.GONE);
                new AlertDialog.Builder(SignUpActivity.this)
                        .setTitle(getString(R.string.confirmation_code))
                        .setMessage(getString(R.string.incorrect_confirmation_code))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok),
                                (dialog, which) -> {
                            // Retry shows the overlay again and reopens the code prompt; Cancel
                            // leaves the overlay hidden and stops the flow.
                            runOnUiThread(() -> loadingProgress.setVisibility(View.VISIBLE));
                            showConfirmationDialog();
                        })
                        .setNegativeButton(getString(R.string.text_cancel), null)
                        .create().show();
            }
        };

        resendConfirmationCallback = new VerificationHandler() {
            @Override
            public void onSuccess(CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
                // Reached after a resend from any code prompt. It shows a new prompt with its own
                // Confirm, Resend and Cancel buttons, so resends can repeat any number of times.
                loadingProgress.setVisibility(View.GONE);
                final EditText editText = new EditText(SignUpActivity.this);
                editText.setSingleLine();
                FrameLayout container = new FrameLayout(SignUpActivity.this);
                FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Side margins keep the input away from the dialog edges; each code prompt in this
                // class builds the same layout.
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                editText.setLayoutParams(params);
                container.addView(editText);
                new AlertDialog.Builder(SignUpActivity.this)
                        .setTitle(getString(R.string.confirmation_code))
                        .setMessage(getString(R.string.email_confirmation_code))
                        .setView(container)
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.confirm),(dialog, which) -> {
                            // Confirms on the cognitoUser already held instead of looking it up
                            // again. It passes false as the second argument, where
                            // showConfirmationDialog passes true.
                            cognitoUser.confirmSignUpInBackground(editText.getText().toString(),
                                    false, confirmationCallback);
                            // The dialog is closed and the overlay shown while Cognito checks the
                            // code; confirmationCallback hides the overlay again if the code is
                            // wrong.
                            dialog.dismiss();
                            runOnUiThread(() -> loadingProgress.setVisibility(View.VISIBLE));
                        })
                        .setNeutralButton(getString(R.string.resend),(dialog, which) -> {
                            // Resend looks the user up again by the trimmed email field and comes
                            // back into this same callback on success.
                            cognitoUser = AppController.cognitoUserPool.getUser(etEmail.getText().toString().trim());
                            //Show loading circle
                            runOnUiThread(() -> loadingProgress.setVisibility(View.VISIBLE));
                            cognitoUser.resendConfirmationCodeInBackground(resendConfirmationCallback);
                        })
                        .setNegativeButton(getString(R.string.text_cancel), null)
                        .create().show();
            }

            @Override
            public void onFailure(Exception exception) {
                loadingProgress.setVisibility(View.GONE);
                // Cognito's message text decides the branch: an account that is already confirmed
                // goes straight to signing in, and any other failure reopens the code prompt.
                if (exception.getMessage().contains("User is already confirmed")) {
                    authenticateUser();
                } else {
                    showConfirmationDialog();
                }
            }
        };
        authenticationHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession cognitoUserSession, CognitoDevice newDevice) {
                // The Cognito ID token becomes the login token for the identity provider keyed by
                // the user pool's issuer URL.
                String idToken = cognitoUserSession.getIdToken().getJWTToken();
                // Cognito sign-ups store the provider label cognito and socialLogin false; the
                // display name is rebuilt from the two name fields joined by a space.
                setLoginValues("cognito-idp.us-east-1.amazonaws.com/" + Utils.COGNITO_USER_POOL_ID,
                        "cognito", idToken,
                        etName.getText().toString() + " " + etLName.getText().toString(),
                        etEmail.getText().toString().trim(), false);
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation,
                                                 String UserId) {
                // Cognito may pass no user id, and then the email saved at sign-up serves as the
                // username. For example, null or an empty id becomes the address typed into the
                // form. The password is the one saved in checkConfirmPasswordValidation.
                String newUserId = (UserId == null || UserId.isEmpty()) ? email : UserId;
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(
                        newUserId, password, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                // continueTask must follow setAuthenticationDetails; it resumes the SDK, which
                // then calls onSuccess, getMFACode or onFailure.
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(final MultiFactorAuthenticationContinuation multiFactorAuthenticationContinuation) {
                final EditText editText = new EditText(SignUpActivity.this);
                editText.setSingleLine();
                FrameLayout container = new FrameLayout(SignUpActivity.this);
                FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                editText.setLayoutParams(params);
                container.addView(editText);
                new AlertDialog.Builder(SignUpActivity.this)
                        .setTitle(getString(R.string.confirmation_code))
                        .setMessage(getString(R.string.mfa_confirmation_code))
                        .setCancelable(false)
                        .setView(container)
                        .setPositiveButton(getString(R.string.confirm),(dialog, which) -> {
                            multiFactorAuthenticationContinuation.setMfaCode(editText.getText().toString());
                            multiFactorAuthenticationContinuation.continueTask();
                        })
                        .setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> loadingProgress.setVisibility(View.GONE))
                        .create().show();
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation challengeContinuation) {

            }

            @Override
            public void onFailure(Exception exception) {
                loadingProgress.setVisibility(View.GONE);
                // Every session failure, including a rejected MFA code, ends here in the generic
                // failure dialog.
                exception.printStackTrace();
                new AlertDialog.Builder(SignUpActivity.this)
                        .setTitle(getString(R.string.sign_up))
                        .setMessage(getString(R.string.sign_up_unsucc))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.ok), null)
                        .create().show();
            }
        };
        // Receives the backend sign-up reply. Its Bundle carries userData when the account was
        // created; otherwise it carries a responseCode, read with a default of -1, and an optional
        // errorMessage, read with a default of empty.
        signUpHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                loadingProgress.setVisibility(View.GONE);
                UserData userData =
                        (UserData)msg.getData().getSerializable("userData");
                if (userData != null) {
                    // The backend id is stored under ID before any navigation happens.
                    AppController.storeStringPreferences("ID", userData.getId());
                    // Count-down callers get RESULT_OK with a thank-you toast, and login-trigger
                    // callers get RESULT_OK with the success toast. Anyone else is sent on to
                    // MainActivity.
                    if(getIntent().getBooleanExtra("isFromCountDown", false)) {
                        Logger.showLongMessage(getApplicationContext(),
                                getString(R.string.beta_thank_you));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Logger.showLongMessage(getApplicationContext(),
                                getString(R.string.sign_up_succ));
                        if(getIntent().getBooleanExtra("isFromLoginTrigger",
                                false)) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Intent registrationIntent = new Intent(SignUpActivity.this,
                                    MainActivity.class);
                            startActivity(registrationIntent);
                            finish();
                        }
                    }
                } else {
                    // A count-down caller gets RESULT_CANCELED with no dialog, whatever the
                    // failure.
                    if(getIntent().getBooleanExtra("isFromCountDown", false)) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        int responseCode = msg.getData().getInt("responseCode", -1);
                        // 409 means the account already exists. The message names the provider
                        // that setLoginValues has just stored, replacing cognito with your email;
                        // a stored value such as google is shown unchanged.
                        if (responseCode == 409) {
                            String source = AppController.getStringPreference("provider_name", "");
                            source = source.equals("cognito") ? "your email" :
                                    AppController.getStringPreference("provider_name", "");
                            String errorMessage = getString(R.string.already_exists) +
                                    source + getString(R.string.to_continue);
                            new AlertDialog.Builder(SignUpActivity.this)
                                    .setTitle(getString(R.string.sign_up))
                                    .setMessage(errorMessage)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.login),
                                            (dialog, which) -> {
                                        // The Login button carries isFromLoginTrigger on and
                                        // closes this screen.
                                        Intent intent = new Intent(SignUpActivity.this,
                                                LoginActivity.class);
                                        intent.putExtra("isFromLoginTrigger",
                                                getIntent().getBooleanExtra("isFromLoginTrigger",
                                                        false));
                                        startActivity(intent);
                                        finish();
                                    })
                                    .setNegativeButton(getString(R.string.text_cancel), null)
                                    .create().show();
                        } else {
                            // Any other failure shows the backend's own message if it sent one;
                            // otherwise it shows the generic failure text.
                            String errorMessage = msg.getData().getString("errorMessage", "");
                            if (errorMessage.equals("")) {
                                new AlertDialog.Builder(SignUpActivity.this)
                                        .setTitle(getString(R.string.sign_up))
                                        .setMessage(getString(R.string.sign_up_unsucc))
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .create().show();
                            } else {
                                new AlertDialog.Builder(SignUpActivity.this)
                                        .setTitle(getString(R.string.sign_up))
                                        .setMessage(errorMessage)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .create().show();
                            }
                        }
                    }
                }
                // Returning true marks the message as handled.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Holds this activity for the validation helpers and callLogin, which take a Context.
        context = this;
        initViews();
    }

    /**
     * Binds the form and wires its buttons. A form field is filled in only if the matching saved
     * value is already non-null when this runs.
     */
    private void initViews() {

        parentLayout = findViewById(R.id.parent_layout);
        loadingProgress = findViewById(R.id.progressDialog);
        etName = findViewById(R.id.name);
        if (name != null) {
            etName.setText(name);
        }
        etLName = findViewById(R.id.lname);
        etEmail = findViewById(R.id.email);
        if (email != null) {
            etEmail.setText(email);
        }
        etPassword = findViewById(R.id.password);
        if (password != null) {
            etPassword.setText(password);
        }
        etConfirmPassword = findViewById(R.id.confirm_pwd);
        if (confirmPassword != null) {
            etConfirmPassword.setText(confirmPassword);
        }

        Button btnSignUp = findViewById(R.id.button_sign_up);

        // The checks run from left to right and stop at the first failure, so only one field shows
        // an error at a time. A form that passes goes on to checkPasswordValidation, which ends in
        // the Cognito sign-up call.
        btnSignUp.setOnClickListener((v) -> {
            // Hides the keyboard first so the error markers and dialogs are not covered.
            closeKeyPad();
            if (checkNameValid(etName, context) && checkNameValid(etLName, context)
                    && checkEmailIdEmpty(etEmail.getText().toString().trim(), context)
                    && checkEmailIdValidation(etEmail.getText().toString().trim(), context)
                    && checkPasswordEmpty(etPassword.getText().toString().trim(), context)) {
                checkPasswordValidation(etPassword.getText().toString().trim(), context);
            }
        });

        // The overlay stays up until handleSignInResult or the backend reply hides it.
        findViewById(R.id.layGooglePlus).setOnClickListener((v) -> {
            loadingProgress.setVisibility(View.VISIBLE);
            googleSignIn();
        });

        callbackManager = CallbackManager.Factory.create();
        // Results reach this callback only when onActivityResult forwards them to callbackManager.
        LoginManager.getInstance().registerCallback(
                callbackManager, new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful Facebook login still needs the profile request to get the
                        // name and email.
                        fbGraphRequest(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both hide the overlay and show the same generic failure
                        // dialog.
                        loadingProgress.setVisibility(View.GONE);
                        new AlertDialog.Builder(SignUpActivity.this)
                                .setTitle(getString(R.string.sign_up))
                                .setMessage(getString(R.string.sign_up_unsucc))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), null)
                                .create().show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        loadingProgress.setVisibility(View.GONE);
                        new AlertDialog.Builder(SignUpActivity.this)
                                .setTitle(getString(R.string.sign_up))
                                .setMessage(getString(R.string.sign_up_unsucc))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), null)
                                .create().show();
                    }
                });

        findViewById(R.id.layFacebook).setOnClickListener((v) -> {
            // A stored, unexpired token skips the Facebook login screen and goes straight to the
            // profile request.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
            loadingProgress.setVisibility(View.VISIBLE);
            if(!isLoggedIn) {
                fbSignIn();
            } else {
                fbGraphRequest(accessToken);
            }
        });

        TextView tvAlreadyRegistered = findViewById(R.id.btn_already_reg);
        // Count-down callers can't switch to login from here; the link is hidden but keeps its
        // space in the layout.
        if(!getIntent().getBooleanExtra("isFromCountDown", false)) {
            tvAlreadyRegistered.setOnClickListener((v) -> callLogin());
        } else {
            tvAlreadyRegistered.setVisibility(View.INVISIBLE);
        }
    }

    private void googleSignIn() {
        // Requests an ID token for the server client id plus email and profile. handleSignInResult
        // passes these on as the Google login token, display name and email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    private void fbSignIn() {
        // Asks only for email and public_profile; the result comes back through callbackManager to
        // the callback registered in initViews.
        LoginManager.getInstance().logInWithReadPermissions(this,
                Arrays.asList("email", "public_profile"));
    }

    /**
     * Fetches id, name and email for the given token asynchronously. The callback either completes
     * sign-up with the Facebook token or asks the user for an email that is missing.
     */
    private void fbGraphRequest(final AccessToken accessToken) {

        GraphRequest graphRequest = GraphRequest.newMeRequest(
                accessToken,
                (object, response) -> {

                    try {
                        // The Facebook access token itself, not an ID token, is what
                        // setLoginValues stores and registers under graph.facebook.com.
                        String accToken = accessToken.getToken();
                        // JSONObject.getString throws when a key is absent from the response, and a
                        // failed request gives no object. Such exceptions are caught below and shown
                        // as a failed sign-up. Facebook may share no email, so that one is read as
                        // empty instead.
                        String name = object.getString("name");
                        String email = object.optString("email");
                        // If Facebook returns no email, the user is asked to type one. Empty input
                        // or Cancel drops the attempt, and a typed address is not checked against
                        // the email pattern.
                        if (email!= null && !email.equals("")) {
                            setLoginValues("graph.facebook.com", "facebook",
                                    accToken, name, email, true);
                        }
                        else {
                            final EditText editText = new EditText(SignUpActivity.this);
                            editText.setSingleLine();
                            FrameLayout container = new FrameLayout(SignUpActivity.this);
                            FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                            editText.setLayoutParams(params);
                            container.addView(editText);
                            new AlertDialog.Builder(SignUpActivity.this)
                                    .setTitle(getString(R.string.email))
                                    .setMessage(getString(R.string.email_provision))
                                    .setCancelable(false)
                                    .setView(container)
                                    .setPositiveButton(getString(R.string.confirm),(dialog, which) -> {
                                        if(!editText.getText().toString().equals(""))
                                            setLoginValues("graph.facebook.com",
                                                    "facebook", accToken, name, editText.getText().toString(), true);
                                        else
                                            loadingProgress.setVisibility(View.GONE);
                                    })
                                    .setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> loadingProgress.setVisibility(View.GONE))
                                    .create().show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingProgress.setVisibility(View.GONE);
                        new AlertDialog.Builder(SignUpActivity.this)
                                .setTitle(getString(R.string.sign_up))
                                .setMessage(getString(R.string.sign_up_unsucc))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok), null)
                                .create().show();
                    }

                });

        // The fields parameter limits the Graph response to these three keys; the callback above
        // reads name and email from it.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        graphRequest.setParameters(parameters);
        graphRequest.executeAsync();

    }

    /**
     * Maps a Cognito error message to a dialog by substring. UsernameExistsException offers a
     * Login button that carries isFromLoginTrigger on, InvalidPasswordException shows the password
     * rules, and anything else shows the general error. The argument must not be null, because
     * contains is called on it.
     */
    final void getFriendlyErrorMessage(String technicalErrorMessage) {
        if (technicalErrorMessage.contains("UsernameExistsException")) {
            new AlertDialog.Builder(SignUpActivity.this)
                    .setTitle(getString(R.string.sign_up))
                    .setMessage(getString(R.string.already_exists))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.login),
                            (dialog, which) -> {
                               Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
                                intent.putExtra("isFromLoginTrigger",
                                        getIntent().getBooleanExtra("isFromLoginTrigger",
                                                false));
                                startActivity(intent);
                                finish();
                            })
                    .setNegativeButton(getString(R.string.text_cancel), null)
                    .create().show();
        } else {
            final String errorMessage;
            if (technicalErrorMessage.contains("InvalidPasswordException")) {
                errorMessage = getString(R.string.error_password);
            } else {
                errorMessage = getString(R.string.error_general);
            }
            new AlertDialog.Builder(SignUpActivity.this)
                    .setTitle(getString(R.string.sign_up))
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), null)
                    .create().show();
        }
    }

    /**
     * Prompts for the emailed code; the overlay stays hidden while the dialog waits for a button.
     */
    final void showConfirmationDialog() {
        final EditText editText = new EditText(SignUpActivity.this);
        editText.setSingleLine();
        FrameLayout container = new FrameLayout(SignUpActivity.this);
        FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
        editText.setLayoutParams(params);
        container.addView(editText);
        new AlertDialog.Builder(SignUpActivity.this)
                .setTitle(getString(R.string.confirmation_code))
                .setMessage(getString(R.string.email_confirmation_code))
                .setCancelable(false)
                .setView(container)
                .setPositiveButton(getString(R.string.confirm),(dialog, which) -> {

                    // Fetches the user from the pool by the trimmed email field and replaces
                    // cognitoUser with it, so confirming does not depend on the sign-up result
                    // still being held.
                    cognitoUser = AppController.cognitoUserPool.getUser(etEmail.getText().toString().trim());
                    // On success confirmationCallback opens a session; a wrong code leads to a
                    // retry offer.
                    cognitoUser.confirmSignUpInBackground(editText.getText().toString(),
                            true, confirmationCallback);
                    dialog.dismiss();
                    runOnUiThread(() -> loadingProgress.setVisibility(View.VISIBLE));
                })
                .setNeutralButton(getString(R.string.resend),(dialog, which) -> {
                    cognitoUser = AppController.cognitoUserPool.getUser(etEmail.getText().toString().trim());
                    runOnUiThread(() -> loadingProgress.setVisibility(View.VISIBLE));
                    // On success resendConfirmationCallback shows its own code prompt. On failure
                    // it reopens this prompt, or signs in if the account is already confirmed.
                    cognitoUser.resendConfirmationCodeInBackground(resendConfirmationCallback);
                })
                .setNegativeButton(getString(R.string.text_cancel), (dialog, which) -> loadingProgress.setVisibility(View.GONE))
                .create().show();
    }

    /**
     * Needs cognitoUser to be set. Cognito then asks authenticationHandler for credentials and
     * reports the session outcome to it.
     */
    final void authenticateUser() {
        cognitoUser.getSessionInBackground(authenticationHandler);
    }

    /**
     * Shared last step for all three routes. It overwrites the stored session preferences, clears
     * the mobile number and picture, sets the cart count to zero, then registers the token with a
     * Cognito caching credentials provider under providerName before calling the backend.
     */
    private void setLoginValues(String providerName, String providerLabel,
                                String loginUserAccessToken, String fullName, String email, boolean socialLogin) {
        AppController.storeStringPreferences("login_user_access_token", loginUserAccessToken);
        AppController.storeBooleanPreferences("logged_in", true);
        AppController.storeStringPreferences("version",
                getString(R.string.latest_version));
        AppController.storeStringPreferences("user_mobile", "");
        AppController.storeStringPreferences("profile_picture", "");
        AppController.storeStringPreferences("provider_name", providerLabel);
        AppController.storeBooleanPreferences("social_login", socialLogin);
        AppController.storeIntegerPreference("cart_count", 0);
        AppController.storeStringPreferences("name", fullName);
        AppController.storeStringPreferences("user_email", email);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                this,
                Utils.AWS_IDENTITY_POOL_ID, // Identity Pool ID
                Utils.COGNITO_REGION_ID // Region
        );
        // An empty login map is replaced with a new HashMap before the put. A non-empty one is
        // added to, so an entry from an earlier provider stays alongside the new one.
        Map<String, String> logins = credentialsProvider.getLogins();
        if(logins.size() == 0){
            logins = new HashMap<>();
        }
        logins.put(providerName, loginUserAccessToken);
        credentialsProvider.setLogins(logins);
        // The backend call runs only after the preferences and credentials are in place.
        velratoSignUp(fullName, email);
    }

    /**
     * Splits the full name on single spaces into first and last name for the backend. Ada Lovelace
     * gives Ada and Lovelace, Mary Ann Lee gives Mary and Ann, and a single word such as Cher
     * gives Cher and nil.
     */
    private void velratoSignUp(String name, String email) {
        UserData userData;
        String[] splitName = name.split(" ");
        if(splitName.length >= 2) {
            userData = new UserData(splitName[0], splitName[1], email);
        } else {
            userData = new UserData(name, "nil", email);
        }
        // The reply is delivered to signUpHandler.
        VelratoResponseHandler.getInstance().signUp(userData, this, signUpHandler);
    }

    /**
     * Does nothing when no view has focus; requireNonNull turns a missing input service into an
     * immediate exception.
     */
    private void closeKeyPad() {
        View view = this.getCurrentFocus();
        if(view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A plain switch to LoginActivity with no extras, which closes this screen.
     */
    private void callLogin() {
        startActivity(new Intent(context, LoginActivity.class));
        finish();
    }

    /**
     * Count-down callers simply close, login-trigger callers get RESULT_CANCELED, and everyone
     * else is sent to LoginActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(getIntent().getBooleanExtra("isFromCountDown", false)) {
            finish();
        } else if(getIntent().getBooleanExtra("isFromLoginTrigger",
                false)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            callLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // getSignedInAccountFromIntent returns a completed task, so handleSignInResult can
            // read it straight away.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            // Every other request code is passed to Facebook's callbackManager, which drives the
            // callback registered in initViews.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getResult throws ApiException when sign-in fails or is cancelled, and that path hides the
     * overlay and shows the generic failure dialog. Success registers the Google ID token under
     * accounts.google.com.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            setLoginValues("accounts.google.com", "google", Objects.requireNonNull(account).getIdToken(),
                    account.getDisplayName(), account.getEmail(), true);

        } catch (ApiException e) {
            loadingProgress.setVisibility(View.GONE);
            new AlertDialog.Builder(SignUpActivity.this)
                    .setTitle(getString(R.string.sign_up))
                    .setMessage(getString(R.string.sign_up_unsucc))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.ok), null)
                    .create().show();
            e.printStackTrace();
        }
    }

    /**
     * Trims the text and requires at least three characters. A blank field gets the please-enter
     * error, Al gets the minimum-length error and Ann passes. A failing field is focused.
     */
    boolean checkNameValid(EditText nameField, Context context) {

        if (!TextUtils.isEmpty(nameField.getText().toString().trim())) {
            if (nameField.getText().toString().trim().length() < 3) {
                nameField.setError(context.getString(R.string.name_minchar));
                nameField.requestFocus();
                return false;
            } else {
                return true;
            }
        } else {
            nameField.setError(context.getString(R.string.name_signup_please));
            nameField.requestFocus();
            return false;
        }

    }

    /**
     * Marks etEmail on failure, whatever field the string came from.
     */
    boolean checkEmailIdEmpty(String email, Context context) {

        if (!TextUtils.isEmpty(email)) {

            return true;
        } else {
            etEmail.setError(context.getString(R.string.email_id));
            etEmail.requestFocus();
            return false;
        }
    }

    /**
     * Marks etPassword on failure, whatever field the string came from.
     */
    boolean checkPasswordEmpty(String password, Context context) {

        if (!TextUtils.isEmpty(password)) {
            return true;
        } else {
            etPassword.setError(context.getString(R.string.password_please));
            etPassword.requestFocus();
            return false;
        }

    }

    /**
     * Called only from checkConfirmPasswordValidation, before the two passwords are compared.
     */
    private boolean checkConfirmPasswordEmpty(String confirmPassword, Context context) {

        if (!TextUtils.isEmpty(confirmPassword)) {
            return true;
        } else {
            etConfirmPassword.setError(context.getString(R.string.confirm_password_please));
            etConfirmPassword.requestFocus();
            return false;
        }
    }

    /**
     * Matches Android's Patterns.EMAIL_ADDRESS. It runs after the empty check, so the sign-up
     * button never passes it an empty string.
     */
    boolean checkEmailIdValidation(String email, Context context) {
        //check for email
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            etEmail.setError(context.getString(R.string.valid_email_id));
            etEmail.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requires at least eight characters and at least one cased letter, since equals(toLowerCase)
     * is false only when an uppercase letter is present, and equals(toUpperCase) likewise for
     * lowercase. So abcdefgh and ABCDEFGH pass, while 12345678 and abc fail.
     */
    void checkPasswordValidation(String password, Activity context) {
        //check for string length and same characters
        if (password.length() >= 8 && (!(password.equals(password.toLowerCase())) || !(password.equals(password.toUpperCase())))) {
            // Both fields are re-read and trimmed here rather than reusing the password argument.
            String confirmPassword = etConfirmPassword.getText().toString().trim();
            String enterPassword = etPassword.getText().toString().trim();
            checkConfirmPasswordValidation(enterPassword, confirmPassword, context);

        } else {
            etPassword.setError(context.getString(R.string.error_password));
            etPassword.requestFocus();
        }
    }

    /**
     * Last step of the form. It needs a non-empty confirmation equal to the password, then saves
     * name, email and password to the fields that getAuthenticationDetails reads later, and starts
     * the Cognito sign-up with the email as the username.
     */
    void checkConfirmPasswordValidation(String enterPassword, String confirmPassword, Activity context) {
        if (checkConfirmPasswordEmpty(confirmPassword, context)) {
            if (enterPassword.equals(confirmPassword)) {
                name = etName.getText().toString().trim() + " " + etLName.getText().toString().trim();
                email = etEmail.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                loadingProgress.setVisibility(View.VISIBLE);
                CognitoUserAttributes userAttributes = new CognitoUserAttributes();
                // given_name receives the whole First Last string, not only the first name.
                userAttributes.addAttribute("given_name", name);
                userAttributes.addAttribute("email", email);
                // The reply goes to signupCallback, and the overlay shown above stays up until
                // then.
                AppController.cognitoUserPool.signUpInBackground(
                        email, enterPassword, userAttributes, null, signupCallback);
            } else {
                etConfirmPassword.setError(context.getString(R.string.confirm_pwd_not_same));
                etConfirmPassword.requestFocus();
            }
        }
    }

    // Keeps incomplete registration details across activity recreation
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The two name fields are saved together under the single key name, joined by one space.
        super.onSaveInstanceState(outState);
        outState.putString("name", etName.getText().toString() + " " +
                etLName.getText().toString());
        outState.putString("email", etEmail.getText().toString());
        outState.putString("password", etPassword.getText().toString());
        outState.putString("confirm_password", etConfirmPassword.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Copies the saved form values into the fields; a missing key leaves its field null.
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            name = savedInstanceState.getString("name");
            email = savedInstanceState.getString("email");
            password = savedInstanceState.getString("password");
            confirmPassword = savedInstanceState.getString("confirm_password");
        }
    }

}
