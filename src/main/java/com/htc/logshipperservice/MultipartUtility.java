/*
 * Builds one multipart/form-data POST and streams it while the parts are added. The constructor
 * opens the connection and its output stream, any number of addFormField and addFilePart calls
 * write parts in order, and finish writes the closing boundary, checks for HTTP 200 and returns
 * the reply's lines. finish must be called once, last, because it closes the stream.
 */
package com.htc.logshipperservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts form fields and files to a server as multipart/form-data.
 */
public class MultipartUtility {
    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        // The boundary comes from the current millisecond; it separates the parts, so it must not
        // occur inside any field value or file content.
        boundary = "===" + System.currentTimeMillis() + "===";
        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects, so every request property above must be set first;
        // setting one afterwards throws IllegalStateException.
        outputStream = httpConn.getOutputStream();
    }

    private void write(String text) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        outputStream.write(text.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        // Each part is a boundary line, its headers, a blank line, the content and a CRLF.
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_FEED);
        write("Content-Type: text/plain; charset=" + charset + LINE_FEED + LINE_FEED);
        write(value + LINE_FEED);
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        write("--" + boundary + LINE_FEED);
        write("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + uploadFile.getName() + "\"" + LINE_FEED);
        write("Content-Type: application/octet-stream" + LINE_FEED + LINE_FEED);
        // The whole file is read into memory and written unencoded between the part headers and
        // the closing CRLF.
        outputStream.write(Files.readAllBytes(uploadFile.toPath()));
        write(LINE_FEED);
    }

    /**
     * Ends the request and returns the reply's lines. A reply other than 200 is an IOException.
     */
    public List<String> finish() throws IOException {
        // The boundary followed by "--" closes the body; no part may be added after it.
        write("--" + boundary + "--" + LINE_FEED);
        outputStream.close();
        int status = httpConn.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            httpConn.disconnect();
            throw new IOException("Server returned non-OK status: " + status);
        }
        List<String> response = new ArrayList<>();
        try (InputStream in = httpConn.getInputStream();
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset))) {
            String line;
            while ((line = reader.readLine()) != null) {
                response.add(line);
            }
        }
        httpConn.disconnect();
        return response;
    }
}
