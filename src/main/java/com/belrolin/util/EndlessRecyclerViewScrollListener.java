package com.belrolin.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once the last item shows. It asks once per list size, so a page in
 * flight is not requested twice; a list that shrinks (a refresh) starts over.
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
        if (totalItemCount < requestedAtCount) {
            requestedAtCount = 0;
            page = 0;
        }
        if (totalItemCount > requestedAtCount
                && layoutManager.findLastVisibleItemPosition() == totalItemCount - 1) {
            requestedAtCount = totalItemCount;
            onLoadMore(++page, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
