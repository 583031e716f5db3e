/*
 * An immutable pair of an error code and a message that describes a failed request to callers.
 */
package com.teldelor.demo.tools;

/**
 * A failed request: the HTTP status or the provider's error code, or one of the local codes
 * -1000 (no connection), -1001 (I/O or JSON failure) and -1003 (parse failure), with its message.
 */
public class ApiError {

    public final int code;
    public final String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Used for logs; code 404 with the message "Not found" prints ApiError 404: Not found.
        return "ApiError " + code + ": " + message;
    }
}
