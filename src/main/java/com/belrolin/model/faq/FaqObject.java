/*
 * Gson target for one FAQ entry that FaqAdapter shows; absent keys leave the texts null, and
 * TextView.setText then shows an empty line.
 */
package com.belrolin.model.faq;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A question and its answer.
 */
public class FaqObject {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("answer")
    @Expose
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
