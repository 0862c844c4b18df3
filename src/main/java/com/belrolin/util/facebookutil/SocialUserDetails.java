/*
 * Unchangeable value filled once by the constructor, which FacebookManager calls with the current
 * Facebook profile. Values are stored as given, so a missing one comes back as null.
 */
package com.belrolin.util.facebookutil;

/**
 * The Facebook user's details: id, names, email and picture URL.
 */
public class SocialUserDetails {
    private final String id;
    private final String first_name;
    private final String last_name;
    private final String email;
    private final String picture;

    public SocialUserDetails(String id, String first_name, String last_name, String email, String picture) {
        this.id = id;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.picture = picture;
    }

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getPicture() {
        return picture;
    }
}
