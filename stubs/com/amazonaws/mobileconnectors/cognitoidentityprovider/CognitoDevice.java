// Stand-in for the AWS Cognito Identity Provider SDK's CognitoDevice. The stand-in pool does no device
// tracking, so it always hands null where the real one may hand a device.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {

    private CognitoDevice() {
    }
}
