// Stand-in for the AWS Pinpoint SDK's analytics.SessionClient. There is no analytics service here, so a
// session has nothing to record.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

public class SessionClient {

    public void stopSession() {
        // nothing to record: no analytics service
    }
}
