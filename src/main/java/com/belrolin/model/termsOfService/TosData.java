/*
 * Wraps the "terms_of_use" array of TosObject; the list is null if the key is missing.
 */
package com.belrolin.model.termsOfService;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Terms of service entries.
 */
public class TosData {

    @SerializedName("terms_of_use")
    @Expose
    private List<TosObject> termsOfUse;

    public List<TosObject> getTermsOfUse() {
        return termsOfUse;
    }
}
