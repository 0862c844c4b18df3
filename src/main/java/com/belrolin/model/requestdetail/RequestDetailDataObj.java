/*
 * Carries the details of one request: Gson fills it from the JSON keys named in @SerializedName,
 * and Android components pass it between them as a Parcelable. writeToParcel writes every field
 * into a Parcel in a fixed sequence, and the protected Parcel constructor reads them back in that
 * same sequence. CREATOR is how Android reaches that constructor. The two lists must stay aligned
 * field for field and type for type. pendingAmount, activeDonor, customerJobId,
 * jobDeliveryDatetime, deliveryImage and campaignTitle have getters but no setters, so their
 * values come only from deserialization or unparceling. Numeric fields are primitives, so absent
 * JSON keys leave 0 or 0.0.
 */
package com.belrolin.model.requestdetail;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestDetailDataObj implements Parcelable {

    @SerializedName("req_causes")
    private String reqCauses;

    /**
     * Exposed through getJobId and setJobId rather than under its own name.
     */
    @SerializedName("parent_job_id")
    private int parentJobId;

    @SerializedName("req_type")
    private String reqType;

    @SerializedName("creation_datetime")
    private String creationDatetime;

    @SerializedName("job_delivery_datetime")
    private String jobDeliveryDatetime;

    @SerializedName("req_amount")
    private double reqAmount;

    @SerializedName("funding_type")
    private int fundingType;

    @SerializedName("job_status")
    private int jobStatus;
    /**
     * The blank line below does not detach the annotation; it still maps req_detail to reqDetail,
     * and the same holds for donationAmount.
     */
    @SerializedName("req_detail")

    private String reqDetail;
    @SerializedName("donationAmount")

    private double donationAmount;
    @SerializedName("modified_req_amount")
    private double modifiedReqAmount;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("document_urls")
    private String documentUrls;

    @SerializedName("document_thumb_urls")
    private String documentThumbUrls;

    @SerializedName("status")
    private int status;

    @SerializedName("delivery_image")
    private String deliveryImage;

    @SerializedName("customer_job_id")
    private int customerJobId;

    @SerializedName("pendingAmount")
    @Expose
    private double pendingAmount;
    @SerializedName("activeDonor")
    @Expose
    private int activeDonor;


    /**
     * Both campaign strings stay null when the response has no campaign data; writeString and
     * readString carry that null through a Parcel unchanged.
     */
    @SerializedName("campaign_title")
    @Expose
    private String campaignTitle;

    @SerializedName("campaign_description")
    @Expose
    private String campaignDescription;

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public int getActiveDonor() {
        return activeDonor;
    }

    public double getPendingAmount() {
        return pendingAmount;
    }

    public int getCustomerJobId() {
        return customerJobId;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }


    public String getReqCauses() {
        return reqCauses;
    }

    public void setReqCauses(String reqCauses) {
        this.reqCauses = reqCauses;
    }

    public int getJobId() {
        return parentJobId;
    }

    public void setJobId(int parentJobId) {
        this.parentJobId = parentJobId;
    }

    public String getReqType() {
        return reqType;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public void setCreationDatetime(String creationDatetime) {
        this.creationDatetime = creationDatetime;
    }

    public double getReqAmount() {
        return reqAmount;
    }

    public void setReqAmount(double reqAmount) {
        this.reqAmount = reqAmount;
    }

    public int getFundingType() {
        return fundingType;
    }

    public void setFundingType(int fundingType) {
        this.fundingType = fundingType;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public void setJobStatus(int jobStatus) {
        this.jobStatus = jobStatus;
    }

    public String getReqDetail() {
        return reqDetail;
    }

    public void setReqDetail(String reqDetail) {
        this.reqDetail = reqDetail;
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

    public void setModifiedReqAmount(double modifiedReqAmount) {
        this.modifiedReqAmount = modifiedReqAmount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDocumentUrls() {
        return documentUrls;
    }

    public String getDeliveryImages() {
        return deliveryImage;
    }

    public void setDocumentUrls(String documentUrls) {
        this.documentUrls = documentUrls;
    }

    public String getDocumentThumbUrls() {
        return documentThumbUrls;
    }

    public void setDocumentThumbUrls(String documentThumbUrls) {
        this.documentThumbUrls = documentThumbUrls;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Declaring the Parcel constructor removes the implicit default constructor, so this explicit
     * one keeps new RequestDetailDataObj() available; Gson also uses a no-arg constructor when one
     * exists.
     */
    public RequestDetailDataObj() {
    }

    public String getCampaignDescription() {
        return campaignDescription;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.campaignDescription = campaignDescription;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and type of every write must match the reads in the Parcel constructor. For
        // example, if reqAmount's writeDouble came after fundingType's writeInt, the reader would
        // take int bytes as part of a double and shift every later field.
        dest.writeString(this.reqCauses);
        dest.writeInt(this.parentJobId);
        dest.writeString(this.reqType);
        dest.writeString(this.creationDatetime);
        dest.writeString(this.jobDeliveryDatetime);
        dest.writeDouble(this.reqAmount);
        dest.writeInt(this.fundingType);
        dest.writeInt(this.jobStatus);
        dest.writeString(this.reqDetail);
        dest.writeDouble(this.donationAmount);
        dest.writeDouble(this.modifiedReqAmount);
        dest.writeString(this.name);
        dest.writeString(this.type);
        dest.writeString(this.documentUrls);
        dest.writeString(this.documentThumbUrls);
        dest.writeInt(this.status);
        dest.writeString(this.deliveryImage);
        // The order of writes has no meaning of its own; it only has to match the reads exactly.
        dest.writeInt(this.customerJobId);
        dest.writeDouble(this.pendingAmount);
        dest.writeInt(this.activeDonor);
        dest.writeString(this.campaignTitle);
        // All 22 declared fields are written, so a field added to the class must be written here
        // and read at the same position in the Parcel constructor, or its value is lost on a round
        // trip.
        dest.writeString(this.campaignDescription);
    }

    /**
     * Rebuilds an instance from a Parcel by reading the 22 values in exactly the order
     * writeToParcel wrote them; Android reaches it only through CREATOR.
     */
    protected RequestDetailDataObj(Parcel in) {
        this.reqCauses = in.readString();
        this.parentJobId = in.readInt();
        this.reqType = in.readString();
        this.creationDatetime = in.readString();
        this.jobDeliveryDatetime = in.readString();
        this.reqAmount = in.readDouble();
        this.fundingType = in.readInt();
        this.jobStatus = in.readInt();
        this.reqDetail = in.readString();
        this.donationAmount = in.readDouble();
        this.modifiedReqAmount = in.readDouble();
        this.name = in.readString();
        this.type = in.readString();
        this.documentUrls = in.readString();
        this.documentThumbUrls = in.readString();
        this.status = in.readInt();
        this.deliveryImage = in.readString();
        this.customerJobId = in.readInt();
        this.pendingAmount = in.readDouble();
        this.activeDonor = in.readInt();
        this.campaignTitle = in.readString();
        this.campaignDescription = in.readString();
    }

    /**
     * Android looks up a public static field with this exact name to recreate Parcelable objects,
     * so renaming it breaks unparceling from Intents and Bundles.
     */
    public static final Creator<RequestDetailDataObj> CREATOR = new Creator<RequestDetailDataObj>() {
        @Override
        public RequestDetailDataObj createFromParcel(Parcel source) {
            return new RequestDetailDataObj(source);
        }

        @Override
        public RequestDetailDataObj[] newArray(int size) {
            // Returns an array of the requested length whose slots are all null; Android fills it
            // when it unparcels arrays of this type.
            return new RequestDetailDataObj[size];
        }
    };
}
