package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken: the sign-in service can't be had here; there is a
 * current token only after a login that a test's LoginManager.signInForTest let succeed.
 */
public class AccessToken {
    private static AccessToken sCurrent;

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Only stored here; the SDK also caches it.
     */
    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }
}
