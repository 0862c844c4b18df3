/*
 * Four contact strings copied by Gson from the keys in @SerializedName; nothing here checks their
 * format, and an absent key stays null.
 */
package com.belrolin.model.contactus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Contact details; the phone has at least ten digits, the website no scheme.
 */
public class ContactUsObject {

    /**
     * Stored as text, so a leading zero or a "+" sign is kept as sent.
     */
    @SerializedName("contact_us_phone")
    @Expose
    private String contactUsPhone;
    @SerializedName("contact_us_email")
    @Expose
    private String contactUsEmail;
    @SerializedName("contact_us_address")
    @Expose
    private String contactUsAddress;
    @SerializedName("contact_us_website")
    @Expose
    private String contactUsWebsite;

    public String getContactUsPhone() {
        return contactUsPhone;
    }

    public String getContactUsEmail() {
        return contactUsEmail;
    }

    public String getContactUsAddress() {
        return contactUsAddress;
    }

    public String getContactUsWebsite() {
        return contactUsWebsite;
    }
}
