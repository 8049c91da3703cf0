package com.meltatia.webview.gecko;

/**
 * Implemented by the game as a proxy, to receive a result from the web view.
 */
public interface StringAndObjectCallback {
    void callback(String value, Object object);
}
