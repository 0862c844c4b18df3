package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's CallbackManager: holds the login callback registered on it, and
 * a login answers through it. No result of the sign-in service comes through onActivityResult here.
 */
public class CallbackManager {
    private FacebookCallback<LoginResult> mLoginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        mLoginCallback = callback;
    }

    /** Answers the registered login: a null result means cancelled. */
    public void answerLogin(LoginResult result) {
        if (mLoginCallback == null) {
            return;
        }
        if (result == null) {
            mLoginCallback.onCancel();
        } else {
            mLoginCallback.onSuccess(result);
        }
    }

    /**
     * Always false here, unlike the SDK, which hands the result to a registered callback.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
