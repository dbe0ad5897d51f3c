// Stand-in for the AWS Cognito Identity Provider SDK's continuations.MultiFactorAuthenticationContinuation.
// The stand-in pool has no multi-factor authentication, so it never hands one out and these members never run.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class MultiFactorAuthenticationContinuation {

    private String mfaCode;

    private MultiFactorAuthenticationContinuation() {
    }

    public void setMfaCode(String mfaCode) {
        this.mfaCode = mfaCode;
    }

    public void continueTask() {
        throw new UnsupportedOperationException("the stand-in user pool has no multi-factor authentication");
    }
}
