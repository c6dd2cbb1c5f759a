/*
 * Stand-in for xUtils 2 (com.lidroid.xutils, not served): file downloads over HttpURLConnection.
 */
package com.lidroid.xutils.exception;

/** A failed request; the code is the HTTP status, or 0 when no answer came. */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
