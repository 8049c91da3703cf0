// Part of the stand-in for GeckoView (org.mozilla.geckoview), the browser engine, which the
// registries here don't serve and which is not rebuilt. It holds only the members that the web
// view calls; it renders and loads nothing.
package org.mozilla.geckoview;

/**
 * Wraps a numeric error code in an exception; this stub keeps only the code, unlike GeckoView's
 * WebRequestError, which also carries a category for each error.
 */
public class WebRequestError extends Exception {
    public static final int ERROR_CONNECTION_REFUSED = 1;
    public static final int ERROR_CORRUPTED_CONTENT = 2;
    public static final int ERROR_DATA_URI_TOO_LONG = 3;
    public static final int ERROR_FILE_ACCESS_DENIED = 4;
    public static final int ERROR_FILE_NOT_FOUND = 5;
    public static final int ERROR_HTTPS_ONLY = 6;
    public static final int ERROR_INVALID_CONTENT_ENCODING = 7;
    public static final int ERROR_MALFORMED_URI = 8;
    public static final int ERROR_NET_INTERRUPT = 9;
    public static final int ERROR_NET_RESET = 10;
    public static final int ERROR_NET_TIMEOUT = 11;
    public static final int ERROR_OFFLINE = 12;
    public static final int ERROR_PORT_BLOCKED = 13;
    public static final int ERROR_PROXY_CONNECTION_REFUSED = 14;
    public static final int ERROR_REDIRECT_LOOP = 15;
    public static final int ERROR_SAFEBROWSING_HARMFUL_URI = 16;
    public static final int ERROR_SAFEBROWSING_MALWARE_URI = 17;
    public static final int ERROR_SAFEBROWSING_PHISHING_URI = 18;
    public static final int ERROR_SAFEBROWSING_UNWANTED_URI = 19;
    public static final int ERROR_SECURITY_SSL = 20;
    public static final int ERROR_SECURITY_BAD_CERT = 21;
    public static final int ERROR_UNKNOWN_HOST = 22;
    public static final int ERROR_UNKNOWN_PROTOCOL = 23;
    public static final int ERROR_UNKNOWN_PROXY_HOST = 24;
    public static final int ERROR_UNKNOWN_SOCKET_TYPE = 25;
    public static final int ERROR_UNKNOWN = 26;
    public static final int ERROR_CONTENT_CRASHED = 27;
    public static final int ERROR_UNSAFE_CONTENT_TYPE = 28;

    public final int code;

    public WebRequestError(int code) {
        this.code = code;
    }
}
