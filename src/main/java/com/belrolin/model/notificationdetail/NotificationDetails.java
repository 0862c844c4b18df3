package com.belrolin.model.notificationdetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The request behind a notification; keys as in DonationDetail.
 */
public class NotificationDetails {

    @SerializedName("delivery_image")
    @Expose
    private String deliveryImage;
    @SerializedName("req_type")
    @Expose
    private String reqType;
    @SerializedName("req_detail")
    @Expose
    private String reqDetail;
    @SerializedName("funding_type")
    @Expose
    private int fundingType;
    @SerializedName("job_delivery_datetime")
    @Expose
    private String jobDeliveryDatetime;
    @SerializedName("donationAmount")
    @Expose
    private double donationAmount;
    @SerializedName("modified_req_amount")
    @Expose
    private double modifiedReqAmount;
    @SerializedName("job_status")
    @Expose
    private Integer jobStatus;
    @SerializedName("document_urls")
    @Expose
    private String documentUrls;
    @SerializedName("activeDonor")
    @Expose
    private int activeDonor;
    @SerializedName("pendingAmount")
    @Expose
    private double pendingAmount;

    public String getDeliveryImages() {
        return deliveryImage;
    }

    public String getReqType() {
        return reqType;
    }

    public String getReqDetail() {
        return reqDetail;
    }

    public int getFundingType() {
        return fundingType;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public double getDonationAmount() {
        return donationAmount;
    }

    public double getModifiedReqAmount() {
        return modifiedReqAmount;
    }

    public Integer getJobStatus() {
        return jobStatus;
    }

    public String getDocumentUrls() {
        return documentUrls;
    }

    public int getActiveDonor() {
        return activeDonor;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }
}
