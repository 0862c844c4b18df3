/*
 * Gson target for a request page: the list comes from "request_list" and is null if missing, and
 * "count" reads 0 if absent.
 */
package com.belrolin.model.requestlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of requests and their total count.
 */
public class Data {

    @SerializedName("request_list")
    @Expose
    private List<RequestObj> requestObjs;
    @SerializedName("count")
    @Expose
    private int count;

    public List<RequestObj> getRequestObjs() {
        return requestObjs;
    }

    public int getCount() {
        return count;
    }
}
