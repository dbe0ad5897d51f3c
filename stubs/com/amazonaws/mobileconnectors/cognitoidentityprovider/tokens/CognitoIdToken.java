// Stand-in for the AWS Cognito Identity Provider SDK's tokens.CognitoIdToken: holds the id token string
// (an unsigned JWT-shaped string made by com.velrato.stubs.StubTokens).
package com.amazonaws.mobileconnectors.cognitoidentityprovider.tokens;

public class CognitoIdToken {

    private final String jwtToken;

    public CognitoIdToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String getJWTToken() {
        return jwtToken;
    }
}
