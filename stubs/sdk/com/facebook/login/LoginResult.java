package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's LoginResult: a successful login; the user's details are on
 * com.facebook.Profile.getCurrentProfile().
 */
public class LoginResult {
}
