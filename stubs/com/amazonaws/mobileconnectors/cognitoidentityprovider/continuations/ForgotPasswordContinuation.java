// Stand-in for the AWS Cognito Identity Provider SDK's continuations.ForgotPasswordContinuation: the app puts
// the emailed code and the new password in it; continueTask has the stand-in pool check the code and set the
// password, and the handler hears onSuccess or onFailure on the main thread.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;

public class ForgotPasswordContinuation {

    private final CognitoUser user;
    private final CognitoUserCodeDeliveryDetails parameters;
    private final ForgotPasswordHandler callback;
    private String verificationCode;
    private String password;

    public ForgotPasswordContinuation(CognitoUser user, CognitoUserCodeDeliveryDetails parameters,
                                      ForgotPasswordHandler callback) {
        this.user = user;
        this.parameters = parameters;
        this.callback = callback;
    }

    public CognitoUserCodeDeliveryDetails getParameters() {
        return parameters;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void continueTask() {
        user.confirmPassword(verificationCode, password, callback);
    }
}
