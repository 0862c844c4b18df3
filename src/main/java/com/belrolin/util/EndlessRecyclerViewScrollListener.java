/*
 * Calls onLoadMore with page numbers counting up from 1. requestedAtCount holds the list size at
 * the last request, and page holds the last page number asked for.
 */
package com.belrolin.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the last item shows. It asks once per list size while the last item
 * stays in view, so a page in flight is not requested twice; once the last item leaves the view, a
 * later scroll to the end asks again (a page that could not be loaded is retried). A list that
 * shrinks (a refresh) starts over.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager layoutManager;
    private int requestedAtCount;
    private int page;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // An empty list gives -1 on both sides, but 0 items never exceed requestedAtCount, so
        // nothing is asked.
        boolean atEnd = layoutManager.findLastVisibleItemPosition() == totalItemCount - 1;
        if (totalItemCount < requestedAtCount) {
            page = 0;
        }
        if (totalItemCount < requestedAtCount || !atEnd) {
            requestedAtCount = 0;
        }
        // With 20 items and item 19 showing, page 1 is asked and 20 is stored. Scrolls at the end
        // ask nothing more until the list grows or item 19 leaves the view.
        if (totalItemCount > requestedAtCount && atEnd) {
            requestedAtCount = totalItemCount;
            onLoadMore(++page, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
