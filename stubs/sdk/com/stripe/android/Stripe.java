package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

/**
 * Stand-in for the Stripe SDK's Stripe: the billing service can't be had here; a token request
 * answers unpaid (onError) unless a test calls approveForTest(true).
 */
public class Stripe {
    private static boolean sApprove;

    /**
     * Both arguments are ignored; the SDK keeps the publishable key for its token requests.
     */
    public Stripe(Context context, String publishableKey) {
    }

    /** Test hook: true makes token requests succeed with id tok_Brand_last4, false fail again. */
    public static void approveForTest(boolean approve) {
        sApprove = approve;
    }

    /** Answers later on the main looper, as a real request returns from the network. */
    public void createToken(final Card card, final TokenCallback callback) {
        final boolean approve = sApprove;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approve) {
                    callback.onSuccess(new Token("tok_" + card.getBrand().replace(' ', '-') + "_" + card.getLast4()));
                } else {
                    callback.onError(new Exception("Card payments unavailable: no billing service is reachable"));
                }
            }
        });
    }
}
