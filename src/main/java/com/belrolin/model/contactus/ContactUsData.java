/*
 * Wraps "contact_us_details"; the list is null when that key is missing, not empty.
 */
package com.belrolin.model.contactus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Contact details list.
 */
public class ContactUsData {

    @SerializedName("contact_us_details")
    @Expose
    private List<ContactUsObject> contactUsDetails;

    public List<ContactUsObject> getContactUsDetails() {
        return contactUsDetails;
    }
}
