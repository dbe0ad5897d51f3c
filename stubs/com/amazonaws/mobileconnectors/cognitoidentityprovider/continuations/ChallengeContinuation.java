// Stand-in for the AWS Cognito Identity Provider SDK's continuations.ChallengeContinuation. The stand-in pool
// sets no custom challenges, so it never hands one out.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class ChallengeContinuation {

    private ChallengeContinuation() {
    }
}
