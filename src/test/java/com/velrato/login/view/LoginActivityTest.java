/*
 * Exercises LoginActivity against the stub API and a test user pool: e-mail sign-in, Google and
 * Facebook results fed back through Robolectric's shadow, the local field checks, the failure
 * dialogs, and where the links and back key lead. Each test builds its own activity with open; the
 * intent's isFromLoginTrigger or isFromLogout flag decides whether the screen answers a caller or
 * opens home. Outcomes are read from the preferences AppController stores and from the Cognito
 * credentials provider's logins. Replies arrive off the main thread, so the checks wait with
 * waitFor or waitForStart before asserting.
 */
package com.velrato.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.forgotpassword.view.ForgotPasswordActivity;
import com.velrato.home.view.MainActivity;
import com.velrato.signup.view.SignUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.waitFor;
import static com.velrato.Screens.waitForStart;
import static com.velrato.SignInSteps.dialogMessage;
import static com.velrato.SignInSteps.dismissDialogs;
import static com.velrato.SignInSteps.newEmail;
import static com.velrato.SignInSteps.poolUser;
import static com.velrato.SignInSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static {
        StubApi.ensureStarted();
    }

    private static final String ADA = "ada@example.com";

    private LoginActivity open(Intent intent) {
        // A null intent builds the screen as if opened at launch, with no trigger flag.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.user_name, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.button_sign_in).performClick();
    }

    @Test
    public void emailSignInStoresTheUserAndOpensHome() {
        // Registers the account, with this password and display name, in the user pool the screen
        // signs in against.
        poolUser(ADA, "Secret123", "Ada Moreno");
        LoginActivity login = open(null);
        signIn(login, ADA, "Secret123");

        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        // Login finishes itself once home starts, so back from home doesn't return here.
        assertTrue(login.isFinishing());
        assertEquals("Ada Moreno", AppController.getStringPreference("name", ""));
        assertEquals(ADA, AppController.getStringPreference("user_email", ""));
        // The stored ID isn't fixed; it only has to be non-empty.
        assertFalse(AppController.getStringPreference("ID", "").isEmpty());
        assertTrue(AppController.getBooleanPreference("logged_in", false));
        assertEquals("cognito", AppController.getStringPreference("provider_name", ""));
        // The provider login is kept in the identity pool that splash reads and logout clears.
        String token = AppController.getStringPreference("login_user_access_token", "");
        // The access token saved in preferences must equal the login stored under the user pool's
        // provider key in the cached credentials provider.
        assertEquals(token, new CognitoCachingCredentialsProvider(RuntimeEnvironment.getApplication(),
                Utils.AWS_IDENTITY_POOL_ID, Utils.COGNITO_REGION_ID).getLogins()
                .get("cognito-idp.us-east-1.amazonaws.com/" + Utils.COGNITO_USER_POOL_ID));
    }

    @Test
    public void googleAndFacebookSignInReachTheSameEnd() {
        // Google, started for a result: the caller gets RESULT_OK.
        LoginActivity login = open(new Intent().putExtra("isFromLoginTrigger", true));
        login.findViewById(R.id.layGooglePlus).performClick();
        // The Google sign-in intent; its result is faked below with the email and displayName
        // extras.
        Intent google = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(google, Activity.RESULT_OK,
                new Intent().putExtra("email", ADA).putExtra("displayName", "Ada Moreno"));
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("google", AppController.getStringPreference("provider_name", ""));

        // Facebook, from the start: home opens.
        login = open(null);
        login.findViewById(R.id.layFacebook).performClick();
        Intent facebook = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
                new Intent().putExtra("email", ADA).putExtra("name", "Ada Moreno"));
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertEquals("facebook", AppController.getStringPreference("provider_name", ""));
    }

    @Test
    public void eachFieldRuleSetsItsErrorAndStops() {
        LoginActivity login = open(null);
        // Each row holds the e-mail, the password, the field that should carry the error, and the
        // expected message. For example, a 7-character password with a valid e-mail fails only the
        // password length rule.
        String[][] cases = {
                {"", "Secret123", "user_name", login.getString(R.string.email_id)},
                {"ada@", "Secret123", "user_name", login.getString(R.string.valid_email_id)},
                {ADA, "", "password", login.getString(R.string.password_please)},
                {ADA, "1234567", "password", login.getString(R.string.error_password)},
        };
        for (String[] c : cases) {
            EditText email = login.findViewById(R.id.user_name);
            EditText password = login.findViewById(R.id.password);
            // Errors are cleared each round so that a leftover error can't satisfy the next row's
            // check.
            email.setError(null);
            password.setError(null);
            signIn(login, c[0], c[1]);
            idle();
            EditText wrong = c[2].equals("user_name") ? email : password;
            // c[0] + "/" + c[1] labels the failing case in the assertion message.
            assertEquals(c[0] + "/" + c[1], c[3], String.valueOf(wrong.getError()));
        }
        // None of the four cases reached sign-in: no dialog, no screen started, and the user is
        // still logged out.
        assertNull(dialogMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppController.getBooleanPreference("logged_in", false));
    }

    @Test
    public void failedSignInsShowTheirDialogAndStay() {
        // newEmail gives an address not used before.
        String unknown = newEmail("nobody");
        poolUser(ADA, "Secret123", "Ada Moreno");
        poolUser(unknown, "Secret123", "No Body");
        LoginActivity login = open(null);
        String failed = login.getString(R.string.login_unsucc);

        signIn(login, ADA, "Wrong1234");
        waitFor(() -> dialogMessage() != null);
        assertEquals(failed, dialogMessage());
        dismissDialogs();

        // Known to the user pool, not to the backend.
        signIn(login, unknown, "Secret123");
        waitFor(() -> dialogMessage() != null);
        // Only a phrase of the message is checked, not the whole text.
        assertTrue(dialogMessage(), dialogMessage().contains("don't have an account"));
        dismissDialogs();
        // The next attempt signs in the account typed, not the cached one.
        signIn(login, ADA, "Wrong1234");
        waitFor(() -> dialogMessage() != null);
        assertEquals(failed, dialogMessage());
        dismissDialogs();

        login.findViewById(R.id.layGooglePlus).performClick();
        // A cancelled Google result counts as a failed sign-in and shows the same dialog as a
        // wrong password.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(failed, dialogMessage());
        dismissDialogs();

        login.findViewById(R.id.layFacebook).performClick();
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(failed, dialogMessage());
        // After all the failures, the screen stays open and has started nothing.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A correct sign-in still works after the failed attempts.
        signIn(login, ADA, "Secret123");
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
        assertEquals(ADA, AppController.getStringPreference("user_email", ""));
    }

    @Test
    public void linksCarryTheTriggerFlagAndBackAnswersTheCaller() {
        Intent trigger = new Intent().putExtra("isFromLoginTrigger", true);
        LoginActivity login = open(trigger);
        // Sign up passes the trigger flag on, as forgot password does below.
        login.findViewById(R.id.create_account).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLoginTrigger", false));

        // A fresh activity for each check, so one link's started intent can't be read by the next.
        login = open(trigger);
        login.findViewById(R.id.forgot_pwd).performClick();
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLoginTrigger", false));

        login = open(trigger);
        login.onBackPressed();
        ShadowActivity shadow = shadowOf(login);
        // Back from a triggered login cancels the caller's request and opens nothing.
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertNull(shadow.getNextStartedActivity());

        // Opened after logout, back leads to home instead, and this screen finishes.
        login = open(new Intent().putExtra("isFromLogout", true));
        login.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
