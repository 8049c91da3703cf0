// Stand-in for the servers that the BI logger and the log shipper talk to, which can't be had: the
// BI config server, the BI log server and the log-shipping upload server. One HTTP server on
// 127.0.0.1 does their work and keeps what it receives. routeHttps() sends the code's own https
// addresses here, as a hosts entry would, so nothing leaves the machine.
package com.obnebex.business.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class LogServer {
    /** System property that holds "127.0.0.1:port" of the server that https addresses go to. */
    public static final String ROUTE_PROPERTY = "stubs.https.route";
    public static final String CONFIG_PATH = "/api/vrbi/v1/init/";
    public static final String LOG_PATH = "/api/vrbi/v1/log/";
    public static final String UPLOAD_PATH = "/upload";

    /** Lines of BI logs received, in order. */
    public final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    /** Paths that BI logs were posted to, such as /api/vrbi/v1/log/f/. */
    public final List<String> logPaths = Collections.synchronizedList(new ArrayList<>());
    /** Form fields of the last multipart upload. */
    public final Map<String, String> uploadFields = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Files of all multipart uploads, by file name. */
    public final Map<String, byte[]> uploadFiles = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The status that log posts get; 200 unless a caller wants a failure. */
    public volatile int logStatus = 200;

    private final HttpServer server;

    public LogServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(CONFIG_PATH, this::config);
        server.createContext(LOG_PATH, this::log);
        server.createContext(UPLOAD_PATH, this::upload);
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Routes every https address to this server from now on. */
    public LogServer routeHttps() {
        System.setProperty(ROUTE_PROPERTY, address());
        synchronized (LogServer.class) {
            if (!"set".equals(System.getProperty(ROUTE_PROPERTY + ".factory"))) {
                URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL url) throws IOException {
                        return new URL("http://" + System.getProperty(ROUTE_PROPERTY) + url.getFile()).openConnection();
                    }
                });
                System.setProperty(ROUTE_PROPERTY + ".factory", "set");
            }
        }
        return this;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The config request: the body is the environment; the url map points back here. */
    private void config(HttpExchange exchange) throws IOException {
        String env = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String json = "{\"expire_time\":3600,\"compress\":true,\"package_size\":20480,\"package_line\":20,"
                + "\"screen_off_only\":false,\"wifi_only\":false,\"version\":1,"
                + "\"url\":{\"" + env + "\":\"http://" + address() + LOG_PATH + "\"}}";
        reply(exchange, 200, json);
    }

    /** A log package, gzipped or plain, one log per line. */
    private void log(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        if ("application/gzip".equals(exchange.getRequestHeaders().getFirst("Content-Type"))) {
            body = read(new GZIPInputStream(new java.io.ByteArrayInputStream(body)));
        }
        if (logStatus == 200) {
            logPaths.add(exchange.getRequestURI().getPath());
            for (String line : new String(body, StandardCharsets.UTF_8).split("\n")) {
                if (!line.isEmpty()) logLines.add(line);
            }
        }
        reply(exchange, logStatus, "");
    }

    /** A multipart/form-data upload: keeps its fields and files and answers SUCCESS. */
    private void upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split.
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        uploadFields.clear();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                uploadFiles.put(fileName, content.getBytes(StandardCharsets.ISO_8859_1));
            } else if (name != null) {
                uploadFields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        reply(exchange, 200, "SUCCESS\n");
    }

    private static String attribute(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) start = headers.indexOf(";" + key + "=\"");
        if (start < 0) return null;
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }
}
