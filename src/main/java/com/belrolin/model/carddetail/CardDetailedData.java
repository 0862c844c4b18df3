/*
 * Card fields filled by Gson from the JSON keys in @SerializedName; token, brand and last four
 * digits have only getters.
 */
package com.belrolin.model.carddetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved card.
 */
public class CardDetailedData {

    @SerializedName("last4")
    @Expose
    private String last4Digits;
    /**
     * An int flag that reads 0 when the key is absent.
     */
    @SerializedName("is_default")
    @Expose
    private int isDefault;
    @SerializedName("brand")
    @Expose
    private String brand;
    @SerializedName("card_token")
    @Expose
    private String cardToken;

    public String getLast4Digits() {
        return last4Digits;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getBrand() {
        return brand;
    }

    public String getCardToken() {
        return cardToken;
    }

    /**
     * The only setter, so the default flag can change in memory without a new fetch.
     */
    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
