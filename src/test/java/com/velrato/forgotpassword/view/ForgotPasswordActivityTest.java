/*
 * Drives ForgotPasswordActivity against the user pool. A reset request shows a code dialog, and
 * three dialogs in turn take the code, the new password and its confirmation. requestCode opens a
 * fresh screen for each request, and answer fills the dialogs through SignInSteps. The code sent
 * is read back with CognitoUserPool.lastCodeSentTo, which also shows whether the pending code
 * changed. Success ends on LoginActivity, and the failure cases leave the screen open.
 */
package com.velrato.forgotpassword.view;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.velrato.R;
import com.velrato.StubApi;
import com.velrato.home.view.MainActivity;
import com.velrato.login.view.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.velrato.Screens.idle;
import static com.velrato.Screens.waitForStart;
import static com.velrato.SignInSteps.dialogMessage;
import static com.velrato.SignInSteps.newEmail;
import static com.velrato.SignInSteps.poolUser;
import static com.velrato.SignInSteps.press;
import static com.velrato.SignInSteps.type;
import static com.velrato.SignInSteps.typeInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

    static {
        // StubApi must start before any app class reads the backend URL.
        StubApi.ensureStarted();
    }

    /**
     * Each call builds a new screen. idle lets the pool's reply show its dialog or toast before
     * the caller checks.
     */
    private ForgotPasswordActivity requestCode(String email) {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        type(forgot, R.id.email, email);
        forgot.findViewById(R.id.button_reset).performClick();
        idle();
        return forgot;
    }

    /** Code dialog, new-password dialog, confirmation dialog. */
    private void answer(String code, String newPassword, String again) {
        // Each press idles, so the next dialog is already the newest alert when typing into it.
        typeInDialog(code);
        press(AlertDialog.BUTTON_POSITIVE);
        typeInDialog(newPassword);
        press(AlertDialog.BUTTON_POSITIVE);
        typeInDialog(again);
        press(AlertDialog.BUTTON_POSITIVE);
        idle();
    }

    @Test
    public void aCodeAndANewPasswordLetTheUserSignIn() {
        String ada = "ada@example.com";
        poolUser(ada, "Secret123", "Ada Moreno");
        ForgotPasswordActivity forgot = requestCode(ada);
        // The message ends with the masked address the code went to.
        assertEquals(forgot.getString(R.string.forgot_password_code) + "a***@e***.com", dialogMessage());
        answer(CognitoUserPool.lastCodeSentTo(ada), "Fresh4567", "Fresh4567");
        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Signing in with the new password on the login screen started next shows the password
        // changed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.user_name, ada);
        type(login, R.id.password, "Fresh4567");
        login.findViewById(R.id.button_sign_in).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void badEmailsAndWrongCodesFailAndTheScreenStays() {
        // Validation runs before any request: an empty address sets one error on the field and a
        // malformed one another, both at once without idling.
        ForgotPasswordActivity forgot = requestCode("");
        EditText email = forgot.findViewById(R.id.email);
        assertEquals(forgot.getString(R.string.email_id), String.valueOf(email.getError()));
        type(forgot, R.id.email, "ada@");
        forgot.findViewById(R.id.button_reset).performClick();
        assertEquals(forgot.getString(R.string.valid_email_id), String.valueOf(email.getError()));

        // An address with no account gets no dialog, only the general error toast.
        forgot = requestCode(newEmail("unknown"));
        assertNull(dialogMessage());
        assertFalse(forgot.isFinishing());
        String failed = forgot.getString(R.string.error_general);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());

        String known = newEmail("known");
        poolUser(known, "Secret123", "Known User");
        forgot = requestCode(known);
        String code = CognitoUserPool.lastCodeSentTo(known);
        // A confirmation that differs from the new password sets nothing.
        answer(code, "Fresh4567", "Fresh4568");
        assertEquals(forgot.getString(R.string.confirm_pwd_not_same), ShadowToast.getTextOfLatestToast());
        // Reading back the same code shows no new code was sent for the mismatch.
        assertEquals(code, CognitoUserPool.lastCodeSentTo(known));
        assertFalse(forgot.isFinishing());

        // The code is read again after this request, so the wrong code below differs from the one
        // pending now.
        forgot = requestCode(known);
        code = CognitoUserPool.lastCodeSentTo(known);
        // Picks a code that cannot equal the one sent: 111111 when the sent code is 000000, and
        // 000000 otherwise.
        answer(code.equals("000000") ? "111111" : "000000", "Fresh4567", "Fresh4567");
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        // No screen is started after a wrong code.
        assertNull(shadowOf(forgot).getNextStartedActivity());
        // Nothing changed: the code sent is still the pending one.
        assertEquals(code, CognitoUserPool.lastCodeSentTo(known));
    }
}
