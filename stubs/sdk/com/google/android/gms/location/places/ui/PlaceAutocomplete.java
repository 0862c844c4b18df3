package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

/**
 * Stand-in for Google Places' PlaceAutocomplete: the places service can't be had here; the picker
 * intent has action PICK_PLACE and its result carries the address as String extra "place_address".
 */
public class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra("place_address"));
    }

    public static class IntentBuilder {
        private final int mMode;

        public IntentBuilder(int mode) {
            mMode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws, unlike Play services, which throws these when the services are missing
            // or need repair.
            return new Intent(ACTION_PICK_PLACE).putExtra("mode", mMode);
        }
    }
}
