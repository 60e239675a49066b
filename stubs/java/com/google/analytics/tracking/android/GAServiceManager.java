// Stand-in for Google Analytics v2's GAServiceManager (no registry serves it): an analytics
// service, not rebuilt here. It takes the dispatch period and dispatches nothing.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static final GAServiceManager INSTANCE = new GAServiceManager();

    public static GAServiceManager getInstance() {
        return INSTANCE;
    }

    public void setDispatchPeriod(int dispatchPeriodInSeconds) {
    }
}
