package com.stripe.android;

import com.stripe.android.model.Token;

/**
 * Stand-in for the Stripe SDK's TokenCallback: the billing service can't be had here.
 */
public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
