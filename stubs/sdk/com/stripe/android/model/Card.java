package com.stripe.android.model;

/**
 * Stand-in for the Stripe SDK's Card: the card number, with the brand read from its prefix (expiry and
 * CVC are not checked here).
 */
public class Card {
    private final String mNumber;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        mNumber = number == null ? "" : number.replaceAll("\\D", "");
    }

    public String getBrand() {
        String n = mNumber;
        if (n.startsWith("34") || n.startsWith("37")) return "American Express";
        if (n.startsWith("35")) return "JCB";
        if (n.startsWith("30") || n.startsWith("36") || n.startsWith("38")) return "Diners Club";
        if (n.startsWith("4")) return "Visa";
        // Any number starting 5 is MasterCard and any starting 6 is Discover here; the SDK matches
        // narrower prefixes.
        if (n.startsWith("5")) return "MasterCard";
        if (n.startsWith("6")) return "Discover";
        return "Unknown";
    }

    public String getLast4() {
        return mNumber.length() < 4 ? mNumber : mNumber.substring(mNumber.length() - 4);
    }
}
