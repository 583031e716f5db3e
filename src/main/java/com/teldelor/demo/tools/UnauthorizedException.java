/*
 * Checked exception for unauthorized access, carrying a message and optionally its cause.
 */
package com.teldelor.demo.tools;

public class UnauthorizedException extends Exception {
    public UnauthorizedException(String detailMessage) {
        super(detailMessage);
    }

    public UnauthorizedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
