// Stand-in for the AWS Pinpoint SDK's analytics.AnalyticsClient. There is no analytics service here and no
// events are queued, so there is nothing to submit.
package com.amazonaws.mobileconnectors.pinpoint.analytics;

public class AnalyticsClient {

    public void submitEvents() {
        // nothing queued: no analytics service
    }
}
