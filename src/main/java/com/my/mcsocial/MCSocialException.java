/*
 * Carries a numeric error code and a description for failed social operations.
 */
package com.my.mcsocial;

/**
 * Error of a social operation: a code (-1 when there is none) and a description.
 */
public class MCSocialException extends Exception {

    private final int mCode;
    private final String mDescription;

    public MCSocialException(int code, String description) {
        super(description);
        mCode = code;
        mDescription = description;
    }

    /**
     * Wrapping constructors set code -1; this one keeps the given description rather than the
     * cause's.
     */
    public MCSocialException(String description, Exception cause) {
        super(description, cause);
        mCode = -1;
        mDescription = description;
    }

    public MCSocialException(Exception cause) {
        super(cause);
        mCode = -1;
        // The description is the cause's message, which may be null.
        mDescription = cause.getMessage();
    }

    public int getCode() {
        return mCode;
    }

    public String getDescription() {
        return mDescription;
    }
}
