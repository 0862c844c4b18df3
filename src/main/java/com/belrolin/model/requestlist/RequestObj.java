/*
 * Gson target for one request in the donor's list; every number is a primitive, so absent keys
 * read 0 or 0.0 rather than null.
 */
package com.belrolin.model.requestlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A request in the donor's list; status 0 new, 1 accepted, 3 funded.
 */
public class RequestObj {

    @SerializedName("parent_job_id")
    @Expose
    private int parentJobId;
    @SerializedName("customer_job_id")
    @Expose
    private int customerJobId;
    @SerializedName("req_type")
    @Expose
    private String reqType;
    @SerializedName("job_city")
    @Expose
    private String jobCity;
    @SerializedName("job_state")
    @Expose
    private String jobState;
    @SerializedName("campaign_title")
    @Expose
    private String campaignTitle;
    @SerializedName("job_address")
    @Expose
    private String jobAddress;
    /**
     * Two amounts are kept, modified_req_amount and amount, each a double; this class does not
     * choose between them.
     */
    @SerializedName("modified_req_amount")
    @Expose
    private double modifiedReqAmount;
    @SerializedName("amount")
    @Expose
    private double amount;
    /**
     * A plain int; this class defines no constants for its values.
     */
    @SerializedName("status")
    @Expose
    private int status;

    /**
     * Returns parent_job_id; customer_job_id is a separate value, read through getCustomerJobId.
     */
    public int getJobId() {
        return parentJobId;
    }

    public int getCustomerJobId() {
        return customerJobId;
    }

    public String getReqType() {
        return reqType;
    }

    public String getJobCity() {
        return jobCity;
    }

    public String getJobState() {
        return jobState;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public double getModifiedReqAmount() {
        return modifiedReqAmount;
    }

    public double getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }
}
