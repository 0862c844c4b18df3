/*
 * Wraps the privacy_policy array of a Gson-parsed response; the list starts as null and stays
 * null, not empty, when the JSON lacks that key, so callers must check it.
 */
package com.belrolin.model.privacypolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrivacyPolicyData {

    @SerializedName("privacy_policy")
    @Expose
    private List<PrivacyPolicyObject> privacyPolicy = null;

    public List<PrivacyPolicyObject> getPrivacyPolicy() {
        return privacyPolicy;
    }

    public void setPrivacyPolicy(List<PrivacyPolicyObject> privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

}
