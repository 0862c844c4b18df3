/*
 * Gson target for a notification page; the list comes from the key "data", and "count" reads 0
 * when absent.
 */
package com.belrolin.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of notifications and their total count.
 */
public class NotificationData {

    @SerializedName("data")
    @Expose
    private List<NotificationObject> data;
    @SerializedName("count")
    @Expose
    private int count;

    public List<NotificationObject> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }
}
