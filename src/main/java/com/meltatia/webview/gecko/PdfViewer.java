/*
 * Builds a full-height HTML page that embeds the PDF at the given URL in an object element, with a
 * link to open it as fallback.
 */
package com.meltatia.webview.gecko;

/**
 * The page that shows a downloaded PDF.
 */
public class PdfViewer {
    public static String getHtml(String fileUrl) {
        return "<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
            + "<body style=\"margin:0;height:100vh\"><object data=\"" + fileUrl + "\" type=\"application/pdf\" width=\"100%\" height=\"100%\">"
            + "<a href=\"" + fileUrl + "\">Open the PDF</a></object></body></html>";
    }
}
