package com.meltatia.webview.gecko;

/**
 * Implemented by the game as a proxy, to receive a value from the web view.
 */
public interface MeltatiaCallback<T> {
    void callback(T value);
}
