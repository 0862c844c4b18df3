/*
 * Gson target that holds the privacy text under "privacy_policy_content"; the text is null when
 * the key is absent.
 */
package com.belrolin.model.privacypolicy;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Privacy policy text.
 */
public class PrivacyPolicyObject {

    @SerializedName("privacy_policy_content")
    @Expose
    private String privacyPolicyContent;

    public String getPrivacyPolicyContent() {
        return privacyPolicyContent;
    }
}
