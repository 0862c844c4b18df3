/*
 * Wraps the "cards" array, which is null, not empty, when the answer lacks that key.
 */
package com.belrolin.model.carddetail;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user's saved cards.
 */
public class CardList {

    @SerializedName("cards")
    @Expose
    private List<CardDetailedData> cards;

    public List<CardDetailedData> getCards() {
        return cards;
    }
}
