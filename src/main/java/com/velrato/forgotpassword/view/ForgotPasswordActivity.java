/*
 * Runs a password reset for a Cognito user pool account from the email the user types. Tapping
 * reset hides the keyboard, checks that the email is non-empty and matches the platform email
 * pattern, then gets that user from the shared pool and starts the forgot-password request with
 * one shared handler. The handler chains three dialogs for the code, the new password and its
 * confirmation, stores the code and password in the continuation, and then continues the task.
 * Success returns to login, and failure shows a toast. Leaving the screen goes through callLogin,
 * which either returns a result to the caller or opens the login screen.
 */
package com.velrato.forgotpassword.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velrato.R;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.login.view.LoginActivity;
import com.velrato.views.LoadingProgressDialog;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

import java.util.Objects;

public class ForgotPasswordActivity extends AppCompatActivity {

     /**
      * Kept after the first request so Resend can restart the reset for the same user without
      * looking it up again.
      */
     CognitoUser cognitoUser;
     /**
      * Assigned in onCreate after initViews, before any listener can run, and used by callLogin to
      * build the login Intent.
      */
     Activity context;

    private EditText etEmail;
    /**
     * Holds the text read on the last reset tap. getUser reads this field rather than the method
     * parameter, so the click handler must assign it before validation runs.
     */
    String email;
    /**
     * Created in initViews. Each handler callback dismisses it, and it is shown only just before
     * continueTask.
     */
    LoadingProgressDialog loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpwd);
        initViews();
        context = this;
    }

    private void initViews() {
        // initialize screen identifiers
        etEmail = (EditText)findViewById(R.id.email);
        // initialize email, if exists
        if(email != null) {
            etEmail.setText(email);
        }
        loadingProgress = new LoadingProgressDialog(this);
        // get references to UI elements

        TextView tvSignInLink = (TextView) findViewById(R.id.btn_signin);
        Button resetBtn = (Button) findViewById(R.id.button_reset);

        // Hides the soft keyboard whenever focus leaves the email field.
        etEmail.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                Utils.hideKeyboardFrom(ForgotPasswordActivity.this, v);
            }
        });

        resetBtn.setOnClickListener((e) -> {
            // The keyboard is hidden before validation, so a field error or the dialogs that
            // follow appear without it.
            closeKeyPad();
            // get the email from the edit text
            email = etEmail.getText().toString();
            if(checkEmailIdEmpty(email)) {
                checkEmailIdValidation(email);
            }
        });

        tvSignInLink.setOnClickListener((e) -> callLogin());
    }

    // Check if email Id is empty or not
    boolean checkEmailIdEmpty(String email) {
        // Null or "" puts an error on the field, focuses it and returns false, so the pattern
        // check never sees empty input.
        if(TextUtils.isEmpty(email)) {
            etEmail.setError(getString(R.string.email_id));
            etEmail.requestFocus();
            return false;
        }
        return true;
    }

    // Check if entered email Id is valid or not
    void checkEmailIdValidation(String email) {
        if (Patterns.EMAIL_ADDRESS
                .matcher(email)
                .matches()) {
            //reset password call
            cognitoUser = AppController.cognitoUserPool.getUser(this.email); //this.email should be set
            // The outcome comes back through forgotPasswordCallback: a code prompt, success, or
            // failure.
            cognitoUser.forgotPasswordInBackground(forgotPasswordCallback);
        } else {
            etEmail.setError(getString(R.string.valid_email_id));
            etEmail.requestFocus();
        }
    }

    /**
     * One handler is shared by the first request and by Resend, so each getResetCode call opens a
     * fresh chain of dialogs.
     */
    ForgotPasswordHandler forgotPasswordCallback = new ForgotPasswordHandler() {

        @Override
        public void onSuccess() {
            loadingProgress.dismiss();
            Toast.makeText(ForgotPasswordActivity.this, getString(R.string.new_password_succ), Toast.LENGTH_SHORT).show();
            // After a successful reset, the same exit path runs as for the sign-in link and the
            // back button.
            callLogin();
        }

        @Override
        public void getResetCode(final ForgotPasswordContinuation continuation) {
            loadingProgress.dismiss();
            // The destination the code was sent to is appended directly to the prompt text.
            String destination = continuation.getParameters().getDestination();

            // Get the reset code from a user dialog.
            final EditText etResetCode = new EditText(ForgotPasswordActivity.this);
            etResetCode.setSingleLine();
            FrameLayout container = new FrameLayout(ForgotPasswordActivity.this);
            FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // All three dialog fields use the same side margins from one dimension resource.
            params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
            params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
            etResetCode.setLayoutParams(params);
            container.addView(etResetCode);
            new AlertDialog.Builder(ForgotPasswordActivity.this)
                    .setTitle(getString(R.string.forgot_password))
                    .setMessage(getString(R.string.forgot_password_code) + destination)
                    .setView(container)
                    .setPositiveButton(getString(R.string.confirm), (dialog, which) -> {
                        // The code is only stored here. Nothing reaches the service until
                        // continueTask in the last dialog, so Cancel in a later dialog drops it.
                        continuation.setVerificationCode(etResetCode.getText().toString());
                        dialog.dismiss();
                        //Dialog to enter new password
                        final EditText etNewPassword = new EditText(ForgotPasswordActivity.this);
                        etNewPassword.setSingleLine();
                        // The password variation masks the typed characters. The confirm field
                        // below is set the same way.
                        etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        FrameLayout newPasswordContainer = new FrameLayout(ForgotPasswordActivity.this);
                        FrameLayout.LayoutParams newPasswordParams = new  FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        newPasswordParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                        newPasswordParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                        etNewPassword.setLayoutParams(newPasswordParams);
                        newPasswordContainer.addView(etNewPassword);
                        new AlertDialog.Builder(ForgotPasswordActivity.this)
                                .setTitle(getString(R.string.forgot_password))
                                .setMessage(getString(R.string.enter_new_password))
                                .setView(newPasswordContainer)
                                .setPositiveButton(getString(R.string.ok), (dialog1, which1) -> {
                                    //Dialog to enter confirm new password
                                    final EditText etConfirmNewPwd = new EditText(ForgotPasswordActivity.this);
                                    etConfirmNewPwd.setSingleLine();
                                    etConfirmNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                    FrameLayout confirmPasswordContainer = new FrameLayout(ForgotPasswordActivity.this);
                                    FrameLayout.LayoutParams confirmPasswordParams = new  FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    confirmPasswordParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                                    confirmPasswordParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_edit_text);
                                    etConfirmNewPwd.setLayoutParams(confirmPasswordParams);
                                    confirmPasswordContainer.addView(etConfirmNewPwd);
                                    new AlertDialog.Builder(ForgotPasswordActivity.this)
                                            .setTitle(getString(R.string.forgot_password))
                                            .setMessage(getString(R.string.confirm_new_password))
                                            .setView(confirmPasswordContainer)
                                            .setPositiveButton(getString(R.string.set_password), (dialog2, which2) -> {
                                                // A confirm text that differs from the new password
                                                // ends the flow as Cancel does, with nothing sent.
                                                if (!etConfirmNewPwd.getText().toString().equals(etNewPassword.getText().toString())) {
                                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.confirm_pwd_not_same), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // The password sent is the text from this confirm
                                                // dialog, the same as the new password.
                                                continuation.setPassword(etConfirmNewPwd.getText().toString());
                                                // Called from a click listener on the main thread,
                                                // so runOnUiThread shows the dialog at once, before
                                                // the request starts.
                                                runOnUiThread(() -> loadingProgress.showProgress());
                                                // Sends the stored code and password. The result
                                                // returns through onSuccess or onFailure, and both
                                                // dismiss the progress dialog.
                                                continuation.continueTask();
                                            })
                                            .setNegativeButton(getString(R.string.text_cancel), null).create().show();
                                })
                                .setNegativeButton(getString(R.string.text_cancel), null).create().show();
                    }).setNeutralButton(getString(R.string.resend), (dialogInterface, i) -> {
                        // Repeats the whole request with the same user and handler. A new
                        // getResetCode call then opens a new code dialog.
                        cognitoUser.forgotPasswordInBackground(forgotPasswordCallback);
                    })
                    .setNegativeButton(getString(R.string.text_cancel), null).create().show();
        }
        @Override
        public void onFailure(Exception exception) {
            // Failure is told to the user; the screen stays open so the user can tap reset again.
            loadingProgress.dismiss();
            Toast.makeText(ForgotPasswordActivity.this, getString(R.string.error_general), Toast.LENGTH_SHORT).show();
            // The stack trace goes only to the log. The user sees the general error string.
            exception.printStackTrace();
        }
    };

    /**
     * If the launching Intent sets isFromLoginTrigger, the activity finishes with RESULT_OK so its
     * caller resumes. Otherwise it opens LoginActivity and then finishes.
     */
    final void callLogin(){
        if(this.getIntent().getBooleanExtra("isFromLoginTrigger",false)){
            setResult(Activity.RESULT_OK);
            finish();
        }else{
            Intent i = new Intent(context, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // By default, super finishes this activity. callLogin still runs afterwards, so it still
        // sets the result or opens the login screen.
        super.onBackPressed();
        callLogin();
    }

    private void closeKeyPad() {
        // getCurrentFocus returns null when no view has focus, and then there is no keyboard
        // window to hide.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // requireNonNull throws if the input method service is not available, instead of
            // failing later on a null reference.
            Objects.requireNonNull(imm).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        super.onSaveInstanceState(outstate);
        // Saves the field's current text under the key "email", even if reset was never tapped.
        outstate.putString("email", etEmail.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState!=null){
            // getString returns null when the key is absent, which leaves the email field null.
            email = savedInstanceState.getString("email");
        }
    }

}
