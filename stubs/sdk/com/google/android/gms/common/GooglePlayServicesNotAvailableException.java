package com.google.android.gms.common;

/**
 * Stand-in for Play services' GooglePlayServicesNotAvailableException: never thrown here.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
