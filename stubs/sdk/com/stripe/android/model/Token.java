package com.stripe.android.model;

/**
 * Stand-in for the Stripe SDK's Token: the id the stand-in Stripe makes from an approved card.
 */
public class Token {
    private final String mId;

    public Token(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }
}
