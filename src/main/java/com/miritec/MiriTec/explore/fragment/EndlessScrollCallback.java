package com.miritec.MiriTec.explore.fragment;

/**
 * Callbacks used by the endless scrolling of the listings feed
 * ({@link com.miritec.MiriTec.listener.EndlessScrollListener}).
 */
public interface EndlessScrollCallback {
    /**
     * Requests the next page of listings, tagged with where the request came from.
     */
    void performLoad(PhotosFragment.PerformLoadListFrom from);
    boolean isLoading();
    void toggleSwipeRefreshLayoutEnabled(boolean enabled);
}
