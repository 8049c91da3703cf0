package com.htc.vr.bilog;

/**
 * Thrown when data can't be added to a log, such as a field that already holds another type.
 */
public class DataConflictException extends RuntimeException {
    public DataConflictException(String message) {
        super(message);
    }

    public DataConflictException(Throwable cause) {
        super(cause);
    }
}
