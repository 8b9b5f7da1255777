// Stand-in for RecyclerRefreshLayout (com.dinuscxj.refresh): the states a refresh view is told about.
package com.dinuscxj.refresh;

public interface IRefreshStatus {

    /**
     * Back at rest, nothing pulled.
     */
    void reset();

    void refreshing();

    void refreshComplete();

    /**
     * Pulled, but not yet far enough to refresh on release.
     */
    void pullToRefresh();

    /**
     * Pulled far enough: releasing now refreshes.
     */
    void releaseToRefresh();

    /**
     * pullDistance in pixels; pullProgress is pullDistance over the refresh distance.
     */
    void pullProgress(float pullDistance, float pullProgress);
}
