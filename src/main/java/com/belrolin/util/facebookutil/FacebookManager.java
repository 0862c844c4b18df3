/*
 * Starts a Facebook login for the public profile and email and reports through a
 * FacebookResponseHandler. The callback is registered on the shared LoginManager before the login
 * starts, so the result passed through the callbackManager reaches it.
 */
package com.belrolin.util.facebookutil;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Logs in with Facebook and hands back the user's details.
 */
public class FacebookManager {
    private final Activity mActivity;

    public FacebookManager(Activity activity) {
        mActivity = activity;
    }

    /** The caller forwards onActivityResult to callbackManager. */
    public void getFbUserDetails(CallbackManager callbackManager, final FacebookResponseHandler handler) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The details come from the current Profile, not from the LoginResult.
                Profile p = Profile.getCurrentProfile();
                handler.onSuccess(new SocialUserDetails(p.getId(), p.getFirstName(), p.getLastName(), p.getEmail(), p.getPictureUrl()));
            }

            @Override
            public void onCancel() {
                handler.onCancel("Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                handler.onError(error);
            }
        });
        // Opens the login screen; the outcome comes later, through the callbackManager, to one of
        // the three handler methods.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }
}
