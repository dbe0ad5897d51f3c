/*
 * Helpers the sign-in tests share, built on Robolectric's record of shown dialogs and the AWS
 * user-pool SDK. poolUser signs a user up and then confirms them with the code
 * CognitoUserPool.lastCodeSentTo reports for that address, so the account can sign in at once. The
 * dialog helpers all start from dialog(), the newest AlertDialog shown. press and typeInDialog
 * therefore need an alert to have been shown first, or they throw a NullPointerException.
 */
package com.velrato;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.velrato.app.AppController;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.velrato.Screens.idle;
import static org.junit.Assert.fail;

/** What the sign-in tests share: a user in the user pool, typing, and the dialogs shown. */
public final class SignInSteps {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private SignInSteps() {
    }

    /** A fresh address, so users the stub API keeps across tests never collide. */
    public static String newEmail(String who) {
        return who + System.nanoTime() + "@example.com";
    }

    /** A confirmed user in the user-pool stand-in, as sign-up and its emailed code leave one. */
    public static void poolUser(String email, String password, String name) {
        // The name goes in as given_name and the address as email, and sign-up uses the address as
        // the user name as well.
        CognitoUserAttributes attributes = new CognitoUserAttributes();
        attributes.addAttribute("given_name", name);
        attributes.addAttribute("email", email);
        AppController.cognitoUserPool.signUpInBackground(email, password, attributes, null, new SignUpHandler() {
            @Override
            public void onSuccess(CognitoUser user, boolean confirmed, CognitoUserCodeDeliveryDetails details) {
                // Confirmation uses the code recorded for this address; true is the SDK's
                // forcedAliasCreation flag.
                user.confirmSignUpInBackground(CognitoUserPool.lastCodeSentTo(email), true, new GenericHandler() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        // A failed confirmation becomes a test failure carrying the SDK's message.
                        fail(exception.getMessage());
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                fail(exception.getMessage());
            }
        });
        // Runs the work queued on the main looper, so callbacks posted there have run before the
        // caller uses the account.
        idle();
    }

    public static EditText type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
        return field;
    }

    /** The last alert shown (progress dialogs aside), or null. */
    public static AlertDialog dialog() {
        // The list holds the dialogs in the order they were shown. Walking it backwards finds the
        // newest AlertDialog and skips other kinds, such as progress dialogs.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    /** The message of the last alert shown, or null when none is showing. */
    public static String dialogMessage() {
        AlertDialog dialog = dialog();
        // The newest alert may already be dismissed; then null is returned rather than the text of
        // a closed dialog.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message is the view an AlertDialog puts its message in.
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    public static void press(int button) {
        // Clicks the button named by an AlertDialog constant such as BUTTON_POSITIVE. It then
        // idles, so whatever the click posted, such as the next dialog, is shown before returning.
        dialog().getButton(button).performClick();
        idle();
    }

    /** Types into the input field of the last dialog shown. */
    public static void typeInDialog(String text) {
        editText(dialog().getWindow().getDecorView()).setText(text);
    }

    /**
     * Depth-first search of the view tree. Returns the first EditText met in child order, or null
     * when there is none, in which case typeInDialog throws.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void dismissDialogs() {
        // Dismisses every dialog in the shown list, including ones already closed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
    }
}
