package com.velrato.interfaces;

/**
 * This interface triggered to load more items
 */
public interface LoadMoreListener {
    /**
     * Called when the list should fetch its next page of items.
     */
    void onLoadMore();
}
