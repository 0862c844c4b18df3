package com.belrolin.constant;

/**
 * Marker for the classes that build API requests.
 */
public interface ApiKeyConstant {
}
