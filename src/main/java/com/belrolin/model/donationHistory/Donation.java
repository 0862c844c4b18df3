/*
 * Gson target for one donation in the history. The job id, status and payment id are Integer, so
 * absent keys give null, and unboxing them into an int would throw.
 */
package com.belrolin.model.donationHistory;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A donation in the history list.
 */
public class Donation {

    @SerializedName("req_type")
    @Expose
    private String reqType;
    @SerializedName("parent_job_id")
    @Expose
    private Integer parentJobId;
    @SerializedName("job_delivery_datetime")
    @Expose
    private String jobDeliveryDatetime;
    /**
     * A String here, unlike the double read from the same key in RequestObj, so the amount is kept
     * exactly as sent.
     */
    @SerializedName("modified_req_amount")
    @Expose
    private String modifiedReqAmount;
    @SerializedName("job_status")
    @Expose
    private Integer jobStatus;
    @SerializedName("customer_payment_id")
    @Expose
    private Integer customerPaymentId;

    public String getReqType() {
        return reqType;
    }

    /**
     * Returns parent_job_id.
     */
    public Integer getJobId() {
        return parentJobId;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public String getModifiedReqAmount() {
        return modifiedReqAmount;
    }

    public Integer getJobStatus() {
        return jobStatus;
    }

    public Integer getCustomerPaymentId() {
        return customerPaymentId;
    }
}
