/*
 * BASE_URL ends with "/" so relative paths such as those in ApiInterface resolve beneath it;
 * BaseActivity implements this interface and reads it unqualified.
 */
package com.belrolin.constant;

/**
 * App-wide settings.
 */
public interface AppConstant {

    String BASE_URL = "http://localhost:18089/";
}
