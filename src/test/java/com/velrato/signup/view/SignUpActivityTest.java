/*
 * Robolectric tests that drive the sign-up screen the way a user would: the email form with its
 * field checks and confirmation-code dialog, the Google and Facebook paths, and the redirect of
 * already-known users to the login screen. Each case builds the activity with open, enters the
 * form through fill, and then checks the dialog message, the preferences stored through
 * AppController, or the next activity started. Fresh addresses come from newEmail, and the code
 * the user would receive is read back with CognitoUserPool.lastCodeSentTo, so the dialog can be
 * answered with the right code or a wrong one.
 */
package com.velrato.signup.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.facebook.login.LoginManager;
import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.app.AppController;
import com.velrato.app.Utils;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.tap;
import static com.velrato.Screens.waitFor;
import static com.velrato.Screens.waitForStart;
import static com.velrato.SignInSteps.dialogMessage;
import static com.velrato.SignInSteps.dismissDialogs;
import static com.velrato.SignInSteps.newEmail;
import static com.velrato.SignInSteps.poolUser;
import static com.velrato.SignInSteps.press;
import static com.velrato.SignInSteps.type;
import static com.velrato.SignInSteps.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    static {
        // A static initializer runs once, when the class loads, so this happens before the first
        // test method of the class.
        StubApi.ensureStarted();
    }

    private SignUpActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be filled as soon as this returns.
        return Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
    }

    /**
     * Enters the five fields in form order, presses sign up, then idles so that field errors or a
     * dialog are in place before the caller asserts.
     */
    private void fill(SignUpActivity signUp, String first, String last, String email, String password, String confirm) {
        type(signUp, R.id.name, first);
        type(signUp, R.id.lname, last);
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, password);
        type(signUp, R.id.confirm_pwd, confirm);
        signUp.findViewById(R.id.button_sign_up).performClick();
        idle();
    }

    @Test
    public void emailSignUpConfirmsTheCodeAndOpensHome() {
        String email = newEmail("grace");
        SignUpActivity signUp = open(null);
        // The address carries a trailing space, yet the stored user_email asserted below has none,
        // so the screen must trim before signing up.
        fill(signUp, "Grace", "Hopper", email + " ", "Secret123", "Secret123");  // as a keyboard's suggestion leaves it
        assertEquals(signUp.getString(R.string.email_confirmation_code), dialogMessage());

        typeInDialog(CognitoUserPool.lastCodeSentTo(email));
        press(AlertDialog.BUTTON_POSITIVE);

        assertEquals(MainActivity.class.getName(), waitForStart(signUp).getComponent().getClassName());
        assertEquals("Grace Hopper", AppController.getStringPreference("name", ""));
        assertEquals(email, AppController.getStringPreference("user_email", ""));
        assertTrue(AppController.getStringPreference("ID", "").startsWith("u-"));
        // The provider login is kept in the identity pool that splash reads and logout clears.
        assertTrue(new CognitoCachingCredentialsProvider(signUp, Utils.AWS_IDENTITY_POOL_ID, Utils.COGNITO_REGION_ID)
                .getLogins().containsKey("cognito-idp.us-east-1.amazonaws.com/" + Utils.COGNITO_USER_POOL_ID));
    }

    @Test
    public void aWrongCodeShowsItsErrorAndResendSendsANewOne() {
        String email = newEmail("linus");
        // With isFromLoginTrigger set, a confirmed sign-up finishes this screen with RESULT_OK, as
        // asserted below, instead of opening home.
        SignUpActivity signUp = open(new Intent().putExtra("isFromLoginTrigger", true));
        fill(signUp, "Linus", "Pauling", email, "Secret123", "Secret123");
        String first = CognitoUserPool.lastCodeSentTo(email);

        // Picks a code that must differ from the one sent: "111111" if the real code happens to be
        // "000000", otherwise "000000".
        typeInDialog(first.equals("000000") ? "111111" : "000000");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(signUp.getString(R.string.incorrect_confirmation_code), dialogMessage());
        // OK on the error message brings back the code dialog, so the user can try again.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(signUp.getString(R.string.email_confirmation_code), dialogMessage());

        // The neutral button asks for a new code, and the code read back afterwards must differ
        // from the first.
        press(AlertDialog.BUTTON_NEUTRAL);
        String second = CognitoUserPool.lastCodeSentTo(email);
        assertNotEquals(first, second);
        typeInDialog(second);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());

        // Cancel on the code dialog shown again leaves the screen usable.
        email = newEmail("marie");
        // A second screen on a fresh address: wrong code, OK on the error, then Cancel on the code
        // dialog that comes back.
        signUp = open(null);
        fill(signUp, "Marie", "Curie", email, "Secret123", "Secret123");
        typeInDialog(CognitoUserPool.lastCodeSentTo(email).equals("000000") ? "111111" : "000000");
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_POSITIVE);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(signUp.findViewById(R.id.progressDialog).isShown());
    }

    @Test
    public void eachFieldRuleSetsItsErrorAndStops() {
        SignUpActivity signUp = open(null);
        String email = newEmail("rules");
        // Columns are first name, last name, email, password, confirmation, the field that should
        // carry the error, and the message it should show. Each row breaks one rule: "Al" is a
        // two-letter first name, " " is a blank last name, "ada@" is an incomplete address,
        // "1234567" is a seven-character password, and "Secret124" does not match "Secret123".
        Object[][] cases = {
                {"Al", "Lovelace", email, "Secret123", "Secret123", R.id.name, R.string.name_minchar},
                {"Ada", " ", email, "Secret123", "Secret123", R.id.lname, R.string.name_signup_please},
                {"Ada", "Lovelace", "", "Secret123", "Secret123", R.id.email, R.string.email_id},
                {"Ada", "Lovelace", "ada@", "Secret123", "Secret123", R.id.email, R.string.valid_email_id},
                {"Ada", "Lovelace", email, "", "Secret123", R.id.password, R.string.password_please},
                {"Ada", "Lovelace", email, "1234567", "1234567", R.id.password, R.string.error_password},
                {"Ada", "Lovelace", email, "Secret123", "", R.id.confirm_pwd, R.string.confirm_password_please},
                {"Ada", "Lovelace", email, "Secret123", "Secret124", R.id.confirm_pwd, R.string.confirm_pwd_not_same},
        };
        for (Object[] c : cases) {
            EditText wrong = signUp.findViewById((Integer) c[5]);
            // Clears the field's error first, so an error left by an earlier row cannot satisfy
            // this row's assertion.
            wrong.setError(null);
            fill(signUp, (String) c[0], (String) c[1], (String) c[2], (String) c[3], (String) c[4]);
            // getError returns a CharSequence; String.valueOf turns it into text for the
            // comparison, giving "null" if no error was set.
            assertEquals(signUp.getString((Integer) c[6]), String.valueOf(wrong.getError()));
        }
        // No dialog and no code sent for the valid address show that every failed check stopped
        // the sign-up before a request was made.
        assertNull(dialogMessage());
        assertNull(CognitoUserPool.lastCodeSentTo(email));
    }

    @Test
    public void existingUsersAreSentToLogIn() {
        // Known to the backend (409): the dialog names the provider.
        SignUpActivity signUp = open(null);
        // Starts the Google path, then feeds its result back to the screen by hand as the activity
        // the screen started.
        signUp.findViewById(R.id.layGooglePlus).performClick();
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", "ada@example.com").putExtra("displayName", "Ada Moreno"));
        waitFor(() -> dialogMessage() != null);
        // For a user the backend already knows, the message is already_exists, then the provider
        // name, then to_continue.
        assertEquals(signUp.getString(R.string.already_exists) + "google" + signUp.getString(R.string.to_continue),
                dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
        dismissDialogs();

        // Known to the user pool.
        String email = newEmail("taken");
        // Registers the address in the user pool first, so the email sign-up meets an existing
        // user and shows already_exists alone.
        poolUser(email, "Secret123", "Taken User");
        signUp = open(null);
        fill(signUp, "Taken", "User", email, "Secret123", "Secret123");
        assertEquals(signUp.getString(R.string.already_exists), dialogMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(signUp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googleAndFacebookSignUpCreateTheUser() {
        String email = newEmail("gabriel");
        SignUpActivity signUp = open(null);
        signUp.findViewById(R.id.layGooglePlus).performClick();
        // The Google result carries its name as displayName, while the Facebook result below uses
        // name.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("displayName", "Gabriel Lippmann"));
        assertEquals(MainActivity.class.getName(), waitForStart(signUp).getComponent().getClassName());
        assertEquals("Gabriel Lippmann", AppController.getStringPreference("name", ""));

        email = newEmail("frances");
        signUp = open(null);
        signUp.findViewById(R.id.layFacebook).performClick();
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", email).putExtra("name", "Frances Allen"));
        assertEquals(MainActivity.class.getName(), waitForStart(signUp).getComponent().getClassName());
        assertEquals(email, AppController.getStringPreference("user_email", ""));
        assertEquals("facebook", AppController.getStringPreference("provider_name", ""));

        // A cancelled one fails.
        LoginManager.getInstance().logOut();
        signUp = open(null);
        signUp.findViewById(R.id.layFacebook).performClick();
        // A cancelled result with no data must show sign_up_unsucc and leave the screen open.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(signUp.getString(R.string.sign_up_unsucc), dialogMessage());
        assertFalse(signUp.isFinishing());
        dismissDialogs();

        // So does a profile that can't be read, and the overlay goes.
        signUp = open(null);
        tap(signUp.findViewById(R.id.layFacebook));
        // A result with an email but no name must fail the same way and hide the progress overlay.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("email", newEmail("noname")));
        waitFor(() -> dialogMessage() != null);
        assertEquals(signUp.getString(R.string.sign_up_unsucc), dialogMessage());
        assertFalse(signUp.findViewById(R.id.progressDialog).isShown());
        LoginManager.getInstance().logOut();

        // Facebook shares no email: the app asks for one.
        email = newEmail("fran");
        signUp = open(null);
        signUp.findViewById(R.id.layFacebook).performClick();
        // A name without an email makes the screen ask for one through email_provision; Cancel
        // hides the overlay.
        shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("name", "Fran Bilas"));
        waitFor(() -> dialogMessage() != null);
        assertEquals(signUp.getString(R.string.email_provision), dialogMessage());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(signUp.findViewById(R.id.progressDialog).isShown());
        // No new result is fed after this second tap, yet the prompt is expected again, and the
        // address typed into it completes the sign-up.
        tap(signUp.findViewById(R.id.layFacebook));
        waitFor(() -> dialogMessage() != null);
        typeInDialog(email);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), waitForStart(signUp).getComponent().getClassName());
        assertEquals(email, AppController.getStringPreference("user_email", ""));
        assertTrue(AppController.getStringPreference("ID", "").startsWith("u-"));
    }
}
