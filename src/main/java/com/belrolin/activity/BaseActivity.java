/*
 * Base for screens that close on a push. Paper is opened in onCreate, before any subclass code
 * after super.onCreate reads CommonData. A local receiver for
 * MyFirebaseMessagingService.ACTION_PUSH is live only between onResume and onPause, so only the
 * foreground activity reacts. Each push's extras go to performNotificationAction, whose default
 * finishes the screen.
 */
package com.belrolin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.belrolin.constant.ApiKeyConstant;
import com.belrolin.constant.AppConstant;
import com.belrolin.fcm.MyFirebaseMessagingService;

import io.paperdb.Paper;

/**
 * Base for the app's activities. Opens the local store and, while resumed, hands each push to
 * performNotificationAction. The empty onClick lets subclasses call super.onClick safely.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, AppConstant, ApiKeyConstant {

    /**
     * Built from the runtime class, so each subclass logs under its own name.
     */
    public final String TAG = getClass().getSimpleName();

    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A broadcast without extras still gets an empty Bundle, so overrides never see null;
            // then getString("action") yields null and the result intent has no action.
            performNotificationAction(bundle != null ? bundle : new Bundle());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Paper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver,
                new IntentFilter(MyFirebaseMessagingService.ACTION_PUSH));
    }

    @Override
    protected void onPause() {
        // Unregistering here pairs with registering in onResume, so a paused screen ignores pushes
        // instead of finishing behind the visible one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * By default a push closes the screen with RESULT_OK and the push's action, so the result
     * climbs back to Home.
     */
    protected void performNotificationAction(Bundle bundle) {
        setResult(RESULT_OK, new Intent().setAction(bundle.getString("action")));
        finish();
    }
}
