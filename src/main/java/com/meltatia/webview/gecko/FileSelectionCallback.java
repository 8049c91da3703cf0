package com.meltatia.webview.gecko;

/**
 * Implemented by the game as a proxy, to choose files for a page's file input. The event data is
 * JSON with AcceptFilters and MultipleAllowed; the game answers through one of the two callbacks.
 */
public interface FileSelectionCallback {
    void callback(String eventData, MeltatiaCallback<String[]> selectionCallback, BooleanCallback cancelCallback);
}
