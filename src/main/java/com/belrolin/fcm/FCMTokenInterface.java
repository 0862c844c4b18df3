/*
 * onFailure may arrive several times while waiting; onTokenReceived arrives at most once per
 * setCallback.
 */
package com.belrolin.fcm;

/**
 * Answer to a wait for the push token (MyFirebaseInstanceIdService.setCallback).
 */
public interface FCMTokenInterface {
    void onTokenReceived(String token);

    void onFailure();
}
