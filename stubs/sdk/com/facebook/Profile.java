package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile: the signed-in user's details, which the real SDK fetches
 * from the sign-in service; here they are the ones a test passed to LoginManager.signInForTest.
 */
public class Profile {
    private static Profile sCurrent;
    private final String mId, mFirstName, mLastName, mEmail, mPictureUrl;

    public Profile(String id, String firstName, String lastName, String email, String pictureUrl) {
        mId = id;
        mFirstName = firstName;
        mLastName = lastName;
        mEmail = email;
        mPictureUrl = pictureUrl;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return mId;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    /**
     * The SDK's Profile has no email or picture-URL getters; it offers getProfilePictureUri(width,
     * height).
     */
    public String getEmail() {
        return mEmail;
    }

    public String getPictureUrl() {
        return mPictureUrl;
    }
}
