/*
 * Immutable pair of a code and a message, both set once in the constructor.
 */
package com.belrolin.retrofit;

/**
 * A failed call: the answer's statusCode (or the HTTP code, 0 offline) and its message.
 */
public class APIError {

    private final int statusCode;
    private final String message;

    public APIError(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
