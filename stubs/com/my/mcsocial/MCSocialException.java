/*
 * Stand-in for the MCSocial library's error: a code, a message and a description.
 */
package com.my.mcsocial;

public class MCSocialException extends Exception {
    private final int mCode;

    public MCSocialException(int code, String message) {
        super(message);
        mCode = code;
    }

    public MCSocialException(String message, Throwable cause) {
        super(message, cause);
        mCode = -1;
    }

    public MCSocialException(Exception e) {
        this(e.getMessage(), e);
    }

    public int getCode() { return mCode; }

    public String getDescription() {
        return getCause() == null ? getMessage() : getMessage() + " (" + getCause() + ")";
    }
}
