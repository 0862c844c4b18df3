package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager: the sign-in service can't be had here; signed out,
 * so a login ends in onCancel, unless a test signs a profile in with signInForTest.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static Profile sTestProfile;
    private CallbackManager mCallbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the next logins succeed and report this profile; a null id signs out again. */
    public static void signInForTest(String id, String firstName, String lastName, String email, String pictureUrl) {
        sTestProfile = id == null ? null : new Profile(id, firstName, lastName, email, pictureUrl);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerLoginCallback(callback);
        mCallbackManager = callbackManager;
    }

    /** Answers later on the main looper, as a real login returns to the app. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager callbackManager = mCallbackManager;
        final Profile profile = sTestProfile;
        // Posts the answer to the main looper instead of starting the SDK's login activity, whose
        // result would come back through onActivityResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    AccessToken.setCurrentAccessToken(new AccessToken());
                    Profile.setCurrentProfile(profile);
                }
                if (callbackManager != null) {
                    callbackManager.answerLogin(profile == null ? null : new LoginResult());
                }
            }
        });
    }
}
