/*
 * Gson target with the text under "tos", null when absent.
 */
package com.belrolin.model.termsOfService;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Terms of service text.
 */
public class TosObject {

    @SerializedName("tos")
    @Expose
    private String tos;

    public String getTos() {
        return tos;
    }
}
