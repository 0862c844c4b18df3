package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback: the sign-in service can't be had here.
 */
public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
