/*
 * Gson target for a comments page: "comments" gives this page's items and is null if missing,
 * while "count" is a separate int that reads 0 if absent.
 */
package com.belrolin.model.comment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of comments and their total count.
 */
public class CommentData {

    @SerializedName("comments")
    @Expose
    private List<CommentObject> comments;
    @SerializedName("count")
    @Expose
    private int count;

    public List<CommentObject> getComments() {
        return comments;
    }

    public int getCount() {
        return count;
    }
}
