package com.meltatia.webview.gecko;

/**
 * Wrapper around a byte array result value.
 */
public class ByteArrayCallbackResult {

    public byte[] value;

    /**
     * Stores the given array reference without copying it.
     */
    public ByteArrayCallbackResult(byte[] value) {
        this.value = value;
    }
}
