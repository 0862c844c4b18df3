/*
 * Holds one donation-history record that Gson fills from JSON, with each field bound to a JSON key
 * through @SerializedName. The getters and setters only read or assign fields and add no logic.
 * Money values such as the donation, request, modified request, pending and plain amounts are
 * doubles. Several ids and the job status are boxed Integers, so a key missing from the JSON
 * leaves a double at 0.0 but an Integer at null. The creation time is kept as an untyped Object,
 * while the other timestamps stay as unparsed strings.
 */
package com.belrolin.model.donationHistoryDetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DonationDetail {

    @SerializedName("donationAmount")
    @Expose
    private double donationAmount;
    @SerializedName("job_delivery_datetime")
    @Expose
    private String jobDeliveryDatetime;
    @SerializedName("req_detail")
    @Expose
    private String reqDetail;
    @SerializedName("req_amount")
    @Expose
    private double reqAmount;
    /**
     * Boxed, so it is null rather than 0 when the response has no parent_job_id; it is read and
     * written through getJobId and setJobId.
     */
    @SerializedName("parent_job_id")
    @Expose
    private Integer parentJobId;
    @SerializedName("job_address")
    @Expose
    private String jobAddress;
    /**
     * Primitive, so a missing funding_type reads as 0; no other value is implied by the code.
     */
    @SerializedName("funding_type")
    @Expose
    private int fundingType;
    @SerializedName("req_type")
    @Expose
    private String reqType;
    @SerializedName("modified_req_amount")
    @Expose
    private double modifiedReqAmount;
    @SerializedName("customer_id")
    @Expose
    private Integer customerId;
    /**
     * May be null; a caller that unboxes it into an int throws NullPointerException when
     * job_status was absent.
     */
    @SerializedName("job_status")
    @Expose
    private Integer jobStatus;
    @SerializedName("document_urls")
    @Expose
    private String documentUrls;
    @SerializedName("customer_username")
    @Expose
    private String customerUsername;
    @SerializedName("amount")
    @Expose
    private double amount;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;
    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;
    @SerializedName("delivery_image")
    @Expose
    private String deliveryImage;

    @SerializedName("customer_payment_id")
    @Expose
    private Integer customerPaymentId;

    @SerializedName("pendingAmount")
    @Expose
    private double pendingAmount;
    @SerializedName("activeDonor")
    @Expose
    private int activeDonor;
    /**
     * Declared as Object, so Gson stores whatever JSON value arrives: a String for a JSON string,
     * a Double for a number, a map for a JSON object, or null.
     */
    @SerializedName("creation_datetime")
    @Expose
    private Object creationDatetime;


    /**
     * activeDonor, pendingAmount and deliveryImage have no setters here, so their values come only
     * from deserialization.
     */
    public int getActiveDonor() {
        return activeDonor;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    /**
     * Returns the single delivery_image string exactly as received; nothing here splits it into
     * several images.
     */
    public String getDeliveryImages() {
        return deliveryImage;
    }

    public Integer getCustomerPaymentId() {
        return customerPaymentId;
    }

    public void setCustomerPaymentId(Integer customerPaymentId) {
        this.customerPaymentId = customerPaymentId;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    /**
     * There is no separate job-id field; this returns the value parsed from parent_job_id.
     */
    public Integer getJobId() {
        return parentJobId;
    }

    public void setJobId(Integer parentJobId) {
        this.parentJobId = parentJobId;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getFundingType() {
        return fundingType;
    }

    public void setFundingType(int fundingType) {
        this.fundingType = fundingType;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public void setCustomerUsername(String customerUsername) {
        this.customerUsername = customerUsername;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public double getReqAmount() {
        return reqAmount;
    }

    public void setReqAmount(double reqAmount) {
        this.reqAmount = reqAmount;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public void setJobDeliveryDatetime(String jobDeliveryDatetime) {
        this.jobDeliveryDatetime = jobDeliveryDatetime;
    }

    public double getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(double donationAmount) {
        this.donationAmount = donationAmount;
    }

    public double getModifiedReqAmount() {
        return modifiedReqAmount;
    }

    /**
     * Takes an Integer that is unboxed and widened to double, so 5 is stored as 5.0, and a null
     * argument throws NullPointerException.
     */
    public void setModifiedReqAmount(Integer modifiedReqAmount) {
        this.modifiedReqAmount = modifiedReqAmount;
    }

    public Integer getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(Integer jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getDocumentUrls() {
        return documentUrls;
    }

    public void setDocumentUrls(String documentUrls) {
        this.documentUrls = documentUrls;
    }

    /**
     * Callers must check the runtime type before use, since the stored value depends on the JSON
     * type of creation_datetime.
     */
    public Object getCreationDatetime() {
        return creationDatetime;
    }

    public void setCreationDatetime(Object creationDatetime) {
        this.creationDatetime = creationDatetime;
    }

    public String getReqDetail() {
        return reqDetail;
    }

    public void setReqDetail(String reqDetail) {
        this.reqDetail = reqDetail;
    }
}
