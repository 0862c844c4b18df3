package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException: the sign-in service can't be had here.
 */
public class FacebookException extends RuntimeException {
}
