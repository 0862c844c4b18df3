/*
 * Keeps one pending FCMTokenInterface in a static field: setCallback registers it and answers at
 * once, onTokenRefresh stores a new token and answers again, and retry asks once more. The
 * callback is dropped only after it has received a token, so failures leave it waiting.
 */
package com.belrolin.fcm;

import android.content.Context;

import com.belrolin.database.CommonData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Stores a refreshed push token and hands the token to whoever waits for it.
 */
public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    /**
     * Static, so it outlives service instances; it holds at most one waiter, and a new setCallback
     * replaces the old one.
     */
    private static FCMTokenInterface sCallback;

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            CommonData.updateFCMToken(token);
        }
        answer(token);
    }

    /** Answers at once with the known token, or onFailure if there is none yet. */
    public static void setCallback(FCMTokenInterface callback) {
        sCallback = callback;
        answer(FirebaseInstanceId.getInstance().getToken());
    }

    public static void retry(Context context) {
        answer(FirebaseInstanceId.getInstance().getToken());
    }

    private static void answer(String token) {
        FCMTokenInterface callback = sCallback;
        if (callback == null) {
            return;
        }
        if (token == null) {
            callback.onFailure();
        } else {
            // Cleared before the call, so a callback that registers itself again from inside
            // onTokenReceived is not wiped afterwards.
            sCallback = null;
            callback.onTokenReceived(token);
        }
    }
}
