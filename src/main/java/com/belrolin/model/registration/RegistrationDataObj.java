/*
 * Gson target for the account the server returns, which CommonData.saveRegistrationData also
 * stores whole in Paper. Fields keep their JSON spellings and there are no setters, so changing
 * the account means saving a new object.
 */
package com.belrolin.model.registration;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user; stored by CommonData.
 */
public class RegistrationDataObj {

    @SerializedName("access_token")
    @Expose
    private String access_token;
    /**
     * An int that reads 0 when the key is absent.
     */
    @SerializedName("customer_id")
    @Expose
    private int customer_id;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    @SerializedName("customer_email")
    @Expose
    private String customer_email;
    @SerializedName("customer_phone")
    @Expose
    private String customer_phone;
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Left as the server's string, unparsed.
     */
    @SerializedName("dob")
    @Expose
    private String dob;
    @SerializedName("profile_image_url")
    @Expose
    private String profile_image_url;
    /**
     * Int flags, like verification_status below; an absent key reads 0.
     */
    @SerializedName("is_fb_registration")
    @Expose
    private int isFbRegistration;
    @SerializedName("verification_status")
    @Expose
    private int verification_status;
    /**
     * Cause names, with their ids as strings under req_cause_pref_ids; these have the same shapes
     * as the names and ids PreferenceAdapter reports.
     */
    @SerializedName("request_cause_pref")
    @Expose
    private List<String> requestCausePref;
    @SerializedName("req_cause_pref_ids")
    @Expose
    private List<String> reqCausePrefIds;

    public String getAccess_token() {
        return access_token;
    }

    public int getCustomer_id() {
        return customer_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getCustomer_email() {
        return customer_email;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public String getAddress() {
        return address;
    }

    public String getDob() {
        return dob;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public int getIsFbRegistration() {
        return isFbRegistration;
    }

    public int getVerification_status() {
        return verification_status;
    }

    /**
     * Null, not empty, when the key is missing; ViewPreferencesAdapter treats a null list as zero
     * rows.
     */
    public List<String> getRequestCausePref() {
        return requestCausePref;
    }

    public List<String> getReqCausePrefIds() {
        return reqCausePrefIds;
    }
}
