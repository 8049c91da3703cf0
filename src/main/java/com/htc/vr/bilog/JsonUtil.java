package com.htc.vr.bilog;

/**
 * @hide
 */
public class JsonUtil {
    /** Marks the JSON extensions that create their children in place. */
    public interface JsonEx {
    }
}
