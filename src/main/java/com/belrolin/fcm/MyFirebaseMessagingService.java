/*
 * Turns each incoming FCM message into an in-process ACTION_PUSH broadcast through
 * LocalBroadcastManager; a resumed BaseActivity receives it.
 */
package com.belrolin.fcm;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Hands each push on as a local broadcast (ACTION_PUSH) whose extras are the push's data.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final String ACTION_PUSH = "com.belrolin.PUSH";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(ACTION_PUSH);
        // Only the data payload is copied, each key becoming a string extra; BaseActivity's
        // default handler reads the "action" key.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
