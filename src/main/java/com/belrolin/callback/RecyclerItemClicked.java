/*
 * Callback for a list tap, passing two string ids and an action tag.
 */
package com.belrolin.callback;

public interface RecyclerItemClicked {
    void onItemClicked(String itemId, String secondaryId, int tag);
}
