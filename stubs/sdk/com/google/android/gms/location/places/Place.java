package com.google.android.gms.location.places;

/**
 * Stand-in for Google Places' Place: the place picker's answer, of which the app reads the address.
 */
public class Place {
    private final CharSequence mAddress;

    public Place(CharSequence address) {
        mAddress = address;
    }

    public CharSequence getAddress() {
        return mAddress;
    }
}
