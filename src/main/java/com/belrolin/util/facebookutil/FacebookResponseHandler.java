/*
 * The three outcomes of a login started by getFbUserDetails: the user's details, a cancel message,
 * or the SDK's error.
 */
package com.belrolin.util.facebookutil;

import com.facebook.FacebookException;

/**
 * Answer to FacebookManager.getFbUserDetails.
 */
public interface FacebookResponseHandler {
    void onSuccess(SocialUserDetails socialUserDetails);

    void onCancel(String msg);

    void onError(FacebookException e);
}
