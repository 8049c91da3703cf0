/*
 * Builds upload packages from pending BI log rows and posts them over HTTP. packLogContent reads
 * rows for one package from BiDBHelper and writes them newline-separated into a LogContent buffer,
 * gzip-compressed or not. It stops when the character budget from ServerConfig would be exceeded,
 * then returns the bytes together with the rows it consumed. postLogPackage sends such bytes to
 * the URL that getLogUrl builds from the same ServerConfig and a flush or send suffix, and reports
 * success only on HTTP 200.
 */
package com.htc.vr.bilog.core;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.DebugFlags;
import com.htc.vr.bilog.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

public class BiLogHelper {
    private static final String TAG = BiLogger.TAG_PREFIX + "[BiLogHelper]";

    // URL
    private static final String PRODUCTION_URL = "https://bi-log.example";
    private static final String DEV_URL = "https://bi-log-stage.example";
    private static final String API_LOG = "/api/vrbi/v1/log/";

    /**
     * Character budget used instead of the configured size when Utils.isHugeLogApp is true: 100 *
     * 1024 = 102400.
     */
    private static final int HUGE_LOG_PACKAGE_SIZE = 100 * 1024;

    /**
     * Suffixes that getLogUrl appends after the API path to pick the endpoint; METHOD_FLUSH on the
     * default base ends the URL in '/api/vrbi/v1/log/f/'.
     */
    static final String METHOD_FLUSH = "f/";
    static final String METHOD_SEND = "s/";

    static FlushWorker.LogPackage packLogContent(Context context, BiDBHelper bidbHelper, String pkgName, boolean byPriority, String header, boolean gzip) throws IOException {
        ServerConfig config = ServerConfig.get(pkgName);
        int packageSize = Utils.isHugeLogApp(context)?HUGE_LOG_PACKAGE_SIZE:config.packageSize();
        int packageLine = config.packageLine();
        if (DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE) {
            // Debug-only halving of the row count: a configured 100 lines becomes 50.
            packageLine /= 2;
        }

        // The header takes one line of the budget, so header plus queried rows never exceed
        // packageLine; 50 becomes 49.
        if (!TextUtils.isEmpty(header)) {
            --packageLine;
        }
        List<BiDBHelper.LogEntry> entries = bidbHelper.queryBiLogContent(pkgName, packageLine, byPriority);
        // Nothing pending means no package, so callers get null rather than an empty payload.
        if (entries == null || entries.isEmpty()) {
            return null;
        }

        LogContent content = new LogContent(gzip);
        if (!TextUtils.isEmpty(header)) {
            content.write(header + "\n");
            if (DebugFlags.LOCAL_DEBUG_MORE_CONTENT) {
                DebugLog.localDebug(TAG, "Packed content = " + header);
            }
        }

        List<BiDBHelper.LogEntry> packedEntries = new ArrayList<>();
        for (BiDBHelper.LogEntry entry : entries) {
            if (!TextUtils.isEmpty(entry.content)) {

                // Ensure it could be uploaded
                if (entry.content.length() > packageSize) {
                    // A row longer than the whole budget could never fit, so it is deleted from
                    // the database here rather than blocking every later package, and it is not
                    // added to packedEntries.
                    DebugLog.d(TAG, "Drop an oversize log");
                    bidbHelper.deleteBiLog(entry);
                    continue;
                }

                // Lengths are counted in chars, not encoded bytes, and include the header and
                // newlines already written. With a 102400 budget, 102000 written plus a 500-char
                // row gives 102500, so packing stops and that row and all later ones stay in the
                // database for a later package.
                if ((content.getRowLength() + entry.content.length()) > packageSize) {
                    break;
                }

                if (DebugFlags.LOCAL_DEBUG_MORE_CONTENT) {
                    String logEntry = entry.content.length() > 500?entry.content.substring(0, 500) + "...":entry.content;
                    DebugLog.localDebug(TAG, "Packed content = " + logEntry);
                }

                content.write(entry.content + "\n");
            }

            // Rows with empty content are still recorded as packed, although nothing was written
            // for them.
            packedEntries.add(entry);
        }

        // Must follow all writes: commit closes the stream, and for gzip only closing emits the
        // trailer.
        byte[] result = content.commit();
        // Without gzip this happens when neither a header nor any row was written.
        if (result == null || result.length == 0) {
            DebugLog.w(TAG, "Packed " + packedEntries.size() + " rows but nothing is generated");
            return null;
        }

        DebugLog.d(TAG, "Packed " + packedEntries.size() + " row(s) for " + pkgName + ", len = " + content.getRowLength() + ", out = " + result.length + (gzip?" compressed":" uncompressed"));
        FlushWorker.LogPackage logPackage = new FlushWorker.LogPackage();
        logPackage.data = result;
        logPackage.logs = packedEntries;
        return logPackage;
    }

    /**
     * Accumulates text in memory through a GZIPOutputStream or a BufferedOutputStream over one
     * ByteArrayOutputStream, while counting characters for the budget check; calls go write any
     * number of times, then one commit.
     */
    private static class LogContent {
        private ByteArrayOutputStream mOutBytes = null;
        private OutputStream mOut = null;
        int mRowLength;

        LogContent(boolean gzip) throws IOException {
            mOutBytes = new ByteArrayOutputStream(2048);
            mOut = gzip?new GZIPOutputStream(mOutBytes):new BufferedOutputStream(mOutBytes);
        }

        void write(String content) throws IOException {
            // getBytes uses the platform default charset, so the byte size can differ from
            // mRowLength for non-ASCII text.
            mOut.write(content.getBytes());
            mRowLength += content.length();
        }

        int getRowLength() { return mRowLength; }

        /**
         * Flushing and closing pushes buffered or compressed data into mOutBytes before it is
         * copied; mOut is then cleared so finalize does not close it again.
         */
        byte[] commit() throws IOException {
            mOut.flush();
            mOut.close();
            mOut = null;
            return mOutBytes.toByteArray();
        }

        @Override
        protected void finalize() {
            // Closes a stream left open when commit was never reached, for example after a write
            // threw.
            if (mOut != null) {
                try {
                    mOut.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Returns true only for HTTP 200; any other status, including other 2xx codes, gives false,
     * while connection failures propagate as IOException.
     */
    static boolean postLogPackage(Context context, String pkgName, byte[] data, boolean gzip, String method) throws IOException, JSONException {
        DebugLog.secure(TAG, "Try to upload " + data.length + " bytes for " + context.getPackageName());

        if (DebugFlags.LOCAL_DEBUG_FAKE_UPLOADING) {
            DebugLog.d(TAG, "Ignore uploading for local test");
            DebugLog.d(TAG, "Expected URL: " + getLogUrl(context, pkgName, method));
            // Fake upload path: waits 12 seconds, then fails when nextInt(10) is 0, about one call
            // in ten, without touching the network.
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(12));
            Random rnd = new Random();
            if (rnd.nextInt(10) == 0) {
                DebugLog.d(TAG, "Simulate error");
                return false;
            } else {
                return true;
            }
        }
        
        // The Content-Type tells the server whether the body is compressed, so it must match the
        // gzip flag used when packing.
        String type = gzip ? "application/gzip" : "application/x-www-form-urlencoded";
        
        HttpURLConnection conn = httpsPost(getLogUrl(context, pkgName, method), type, data);
        boolean isPostSuccess = false;
        // getResponseCode reads the response to the body httpsPost has already written.
        int respCode = conn.getResponseCode();
        if (respCode == HttpURLConnection.HTTP_OK) {
            DebugLog.d(TAG, "Response Code when posting log package : " + respCode);
            isPostSuccess = true;
        } else {
            DebugLog.d(TAG, "Response error code (" + respCode + "), with message \"" + conn.getResponseMessage() + "\", setUnsatisfied sending");
        }
        return isPostSuccess;
    }

    /**
     * A URL from ServerConfig is used as-is and must already contain the API path; otherwise isDev
     * for the calling app picks the dev or production base and API_LOG is appended. The method
     * suffix is appended last in both cases.
     */
    public static String getLogUrl(Context context, String pkgName, String method) throws JSONException {
        ServerConfig serverConfig = ServerConfig.get(pkgName);
        String url = serverConfig.getUrl();

        if (url == null) {
            url = serverConfig.isDev(context.getPackageName()) ? DEV_URL : PRODUCTION_URL;
            url += API_LOG;
        }

        url += method;

        return url;
    }

    private static HttpURLConnection httpsPost(String url, String type, byte[] content) throws IOException {
        DebugLog.secure(TAG, "Https post to : " + url);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoOutput(true);
        // Fixed-length streaming sends a Content-Length header and requires exactly content.length
        // bytes to be written.
        conn.setFixedLengthStreamingMode(content.length);
        conn.setRequestProperty("Content-Type", type);
        conn.setConnectTimeout(HTTPS_CONN_TIMEOUT);
        conn.setReadTimeout(HTTPS_TRANSFER_TIMEOUT);
        BufferedOutputStream stream = new BufferedOutputStream(conn.getOutputStream());
        stream.write(content);
        // Closing the stream completes the request body; the caller reads the response afterwards.
        stream.close();
        return conn;
    }

    /**
     * Timeouts for httpsPost: 15000 ms to connect and 20000 ms to read.
     */
    private static final int HTTPS_CONN_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int HTTPS_TRANSFER_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(20);
}
