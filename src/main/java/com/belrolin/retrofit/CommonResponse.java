/*
 * Gson fills the three fields from the answer's JSON by reflection. data is kept as a raw
 * JsonElement so that each caller decodes it into its own model with toResponseModel. A missing
 * statusCode stays 0.
 */
package com.belrolin.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every answer: statusCode (200 success, 101 session expired), message, data.
 */
public class CommonResponse {

    @SerializedName("statusCode")
    private int statusCode;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private JsonElement data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public <T> T toResponseModel(Class<T> c) {
        return new Gson().fromJson(data, c);
    }
}
