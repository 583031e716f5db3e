package com.teldelor.demo.analytic;

/**
 * Provide method for getting AnalyticData object, should be implement in application classes like activity, fragment and view.
 */

public interface AnalyticOperable {
    /**
     * Returns the event to record for the implementing screen or view.
     */
    AnalyticData analyticDescriptionData();
}
