/*
 * Wraps the faq array of a Gson-parsed response; the list stays null, not empty, when that key is
 * absent.
 */
package com.belrolin.model.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FaqData {

    @SerializedName("faq")
    @Expose
    private List<FaqObject> faq = null;

    public List<FaqObject> getFaq() {
        return faq;
    }

    public void setFaq(List<FaqObject> faq) {
        this.faq = faq;
    }

}
