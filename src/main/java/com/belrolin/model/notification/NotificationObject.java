/*
 * Holds one notification that Gson maps from JSON through the @SerializedName keys, and exposes it
 * only through getters, so deserialization alone sets its values. The ids and the action code are
 * primitive ints that read as 0 when their key is absent. user_id is kept as a string and the
 * creation time as unparsed text.
 */
package com.belrolin.model.notification;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationObject {

    @SerializedName("notification_id")
    @Expose
    private int notificationId;
    @SerializedName("notification_text")
    @Expose
    private String notificationText;
    @SerializedName("notification_title")
    @Expose
    private String notificationTitle;
    @SerializedName("parent_job_id")
    @Expose
    private int parentJobId;
    @SerializedName("user_id")
    @Expose
    private String userId;
    @SerializedName("customer_id")
    @Expose
    private int customerId;
    @SerializedName("action")
    @Expose
    private int action;
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getUserId() {
        return userId;
    }

    public int getCustomerId() {
        return customerId;
    }

    /**
     * Returns the parent_job_id value under a job-id name; there is no other job field.
     */
    public int getJobId() {
        return parentJobId;
    }

    public int getAction() {
        return action;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }
}
