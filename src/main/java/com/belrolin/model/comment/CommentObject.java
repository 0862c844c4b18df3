/*
 * Gson target for one comment. Names and thumbnail images come in two pairs, customer_* and
 * fleet_*, and a comment carries both sets of fields. Absent keys leave the strings null.
 * commented_by is an int that reads 0 when absent.
 */
package com.belrolin.model.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A comment on a request; commented_by 1 means the donor.
 */
public class CommentObject {

    /**
     * Kept as the server's string; no date parsing happens in this class.
     */
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;
    @SerializedName("commented_by")
    @Expose
    private int commentedBy;
    @SerializedName("customer_first_name")
    @Expose
    private String customerFirstName;
    @SerializedName("customer_thumb_image")
    @Expose
    private String customerThumbImage;
    @SerializedName("fleet_first_name")
    @Expose
    private String fleetFirstName;
    @SerializedName("fleet_thumb_image")
    @Expose
    private String fleetThumbImage;
    @SerializedName("comment_text")
    @Expose
    private String commentText;

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public int getCommentedBy() {
        return commentedBy;
    }

    public String getCustomerFirstName() {
        return customerFirstName;
    }

    public String getCustomerThumbImage() {
        return customerThumbImage;
    }

    public String getFleetFirstName() {
        return fleetFirstName;
    }

    public String getFleetThumbImage() {
        return fleetThumbImage;
    }

    public String getCommentText() {
        return commentText;
    }
}
