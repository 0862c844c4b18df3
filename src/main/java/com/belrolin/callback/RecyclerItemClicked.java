package com.belrolin.callback;

public interface RecyclerItemClicked {
    void getItemPosition(String itemPosition, String jobid, int tag);
}
