// Stand-in for Google Analytics v2's Tracker (no registry serves it): an analytics service, not
// rebuilt here. It takes the app's views and events and sends nothing.
package com.google.analytics.tracking.android;

public class Tracker {
    public void setAppVersion(String appVersion) {
    }

    public void sendView(String screenName) {
    }

    public void sendEvent(String category, String action, String label, Long value) {
    }
}
