/*
 * Gson target for "req_cause_pref", the causes PreferenceAdapter shows as checkboxes; the list is
 * null if the key is absent.
 */
package com.belrolin.model.preference;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The request causes a user can prefer.
 */
public class PreferenceData {

    @SerializedName("req_cause_pref")
    @Expose
    private List<PreferenceRequestCauseObj> reqCausePref;

    public List<PreferenceRequestCauseObj> getReqCausePref() {
        return reqCausePref;
    }
}
