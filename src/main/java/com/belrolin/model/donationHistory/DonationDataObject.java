/*
 * Gson target for a donation history page: "donations" is null if missing, and "count" is 0 if
 * absent.
 */
package com.belrolin.model.donationHistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of donations and their total count.
 */
public class DonationDataObject {

    @SerializedName("donations")
    @Expose
    private List<Donation> donations;
    @SerializedName("count")
    @Expose
    private int count;

    public List<Donation> getDonations() {
        return donations;
    }

    public int getCount() {
        return count;
    }
}
