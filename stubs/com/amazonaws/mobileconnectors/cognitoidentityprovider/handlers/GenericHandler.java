// Stand-in for the AWS Cognito Identity Provider SDK's handlers.GenericHandler: the callbacks the app implements;
// the stand-ins call them on the main thread.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers;

public interface GenericHandler {

    void onSuccess();

    void onFailure(Exception exception);
}
