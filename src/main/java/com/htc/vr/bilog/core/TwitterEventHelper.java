/*
 * Sends queued event records to Twitter's partner event API, with isTwitterEventEnabled limiting
 * the feature to certain package names. setTwitterAuthInfo stores a Basic credential.
 * getTwitterToken exchanges that credential for a bearer token through the OAuth2
 * client-credentials grant. packMultiEvents or packSingleEvent then reads rows from BiDBHelper and
 * wraps their JSON contents in one events array inside a FlushWorker.LogPackage. postTwitterEvent
 * sends that package's bytes with the token and returns the HTTP status. Under the fake-uploading
 * debug flag both network calls are replaced by sleeps and random failures.
 */
package com.htc.vr.bilog.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.DebugFlags;
import com.htc.vr.bilog.utils.SharedPrefHelper;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public
class TwitterEventHelper {
    private static final String TAG = BiLogger.TAG_PREFIX + "[TwitterEventHelper]";

    private static final String TWITTER_AUTH_INFO = "tid";

    // Batch size for post twitter event.
    private static final int MAX_EVENTS_PER_POST = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? 5 : 20;

    /**
     * Connect timeout of 15 s and read timeout of 10 s, shared by the token request and the event
     * post.
     */
    private static final int HTTPS_CONN_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int HTTPS_TRANSFER_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(10);

    public static
    boolean isTwitterEventEnabled(Context context){
        // Debug or logging builds allow three package names; other builds allow only one.
        String packageName = context.getPackageName();
        if (DebugFlags.LOCAL_DEBUG || DebugLog.LOG_FLAG) {
            return ("com.htc.testapp".equals(packageName) ||
                    "com.htc.CSBIClientDemo".equals(packageName) ||
                    "com.htc.launcher".equals(packageName));
        }
        return "com.htc.launcher".equals(packageName);
    }

    /**
     * Format twitter auth info and save it to shared preference.
     * Twitter auth info is used to get bearer token to post twitter event.
     *
     * @param consumerKey twitter consumer key
     * @param secretKey twitter secret key
     */
    static
    void setTwitterAuthInfo(Context context, String consumerKey, String secretKey) {
        // Joining key and secret with a colon and encoding them as unwrapped Base64 gives the
        // standard HTTP Basic credential that getTwitterToken sends as-is.
        String key_and_secret = consumerKey + ":" + secretKey;
        String tid = Base64.encodeToString(key_and_secret.getBytes(), Base64.NO_WRAP);
        SharedPrefHelper.get(context).edit().putString(TWITTER_AUTH_INFO, tid).apply();
    }

    static
    boolean isTwitterInitialized(Context context) {
        // Only checks that a non-empty credential is stored, not that it will be accepted.
        return !TextUtils.isEmpty(SharedPrefHelper.get(context).getString(TWITTER_AUTH_INFO, null));
    }

    static
    FlushWorker.LogPackage packMultiEvents(BiDBHelper dbHelper) {
        // Returns null when no rows are queued; logs keeps the exact rows the payload was built
        // from, paired with its bytes.
        List<BiDBHelper.LogEntry> events = dbHelper.queryTwitterEventContent(MAX_EVENTS_PER_POST);
        if (events.isEmpty()) return null;
        String content = packEvents(events);
        DebugLog.localDebug(TAG, "Packed content = " + content);
        FlushWorker.LogPackage logPackage = new FlushWorker.LogPackage();
        logPackage.data = content.getBytes();
        logPackage.logs = events;
        return logPackage;
    }

    static
    FlushWorker.LogPackage packSingleEvent(BiDBHelper dbHelper) {
        // Requests a single row and wraps its content alone in the events array.
        List<BiDBHelper.LogEntry> logEntries = dbHelper.queryTwitterEventContent(1);
        if (logEntries == null || logEntries.isEmpty()) return null;
        // The extra-row check runs only in local debug builds; other builds silently use the first
        // row.
        if (DebugFlags.LOCAL_DEBUG && logEntries.size() > 1) {
            DebugLog.e(TAG, "Single event expected but " + logEntries.size() + " retrieved");
        }
        String content = "{\"events\":[" + logEntries.get(0).content + "]}";
        DebugLog.localDebug(TAG, "Packed content = " + content);
        FlushWorker.LogPackage logPackage = new FlushWorker.LogPackage();
        logPackage.data = content.getBytes();
        logPackage.logs = logEntries;
        return logPackage;
    }

    static
    String getTwitterToken(Context context) {
        if (DebugFlags.LOCAL_DEBUG_FAKE_UPLOADING) {
            DebugLog.d(TAG, "Ignore twitter token for local test");
            // Fake mode waits 5 s and returns null about one time in ten, to exercise the retry
            // path.
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(5));
            if (new Random().nextInt(10) == 0) {
                DebugLog.d(TAG, "Simulate error");
                return null;
            }
            return "ThisIsAFakeToken";
        }

        SharedPreferences sharedPref = SharedPrefHelper.get(context);
        String tid = sharedPref.getString(TWITTER_AUTH_INFO, null);
        if (TextUtils.isEmpty(tid)) {
            DebugLog.d(TAG, "Twitter API key/secret is not set, unable to send event.");
            return null;
        }

        Scanner scanner = null;
        try {
            // Form body required by the client-credentials grant; its byte length must match the
            // fixed streaming length set below.
            String content = new String("grant_type=client_credentials");
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.twitter.com/oauth2/token").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(content.getBytes().length);
            connection.setRequestProperty("Authorization", "Basic " + tid);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(HTTPS_CONN_TIMEOUT);
            connection.setReadTimeout(HTTPS_TRANSFER_TIMEOUT);

            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
            out.write(content.getBytes());
            out.close();

            int respCode = connection.getResponseCode();
            if (respCode == 200) {
                // Read response.
                StringBuilder sb = new StringBuilder(1024);
                scanner = new Scanner(connection.getInputStream());
                while (scanner.hasNextLine()) sb.append(scanner.nextLine());
                scanner.close();
                String response = sb.toString();

                // The response carries the bearer token, so only its length is logged.
                DebugLog.secure(TAG, "response length = " + response.length());
                JSONObject jobj = new JSONObject(response);
                String token = jobj.optString("access_token");
                // An empty token is logged but still returned, so callers must check for emptiness
                // as well as null.
                if (TextUtils.isEmpty(token)) {
                    DebugLog.d(TAG, "Retrieved invalid twitter token.");
                }
                return token;
            } else {
                DebugLog.d(TAG, "Fail to get Bearer Token from Twitter, response code = " + respCode);
                return null;
            }
        } catch (Exception e) {
            DebugLog.e(TAG, "Exception happen when requesting bearer token.", e);
            return null;
        } finally {
            if (scanner != null) scanner.close();
        }
    }

    /**
     * Post twitter event.
     * The JSON objects are enclosed in square brackets separated by a comma.
     *
     * @return HTTPS response code
     */
    static
    int postTwitterEvent(String bearerToken, byte[] content) {
        // Fake mode waits 12 s and reports 400 about one time in ten, otherwise 200.
        if (DebugFlags.LOCAL_DEBUG_FAKE_UPLOADING) {
            DebugLog.d(TAG, "Ignore uploading for local test");
            SystemClock.sleep(TimeUnit.SECONDS.toMillis(12));
            if (new Random().nextInt(10) == 0) {
                return 400;
            }
            return 200;
        }

        try {
            // Only the status code is used; the response body is never read. An IOException gives
            // -1, so callers can tell a transport failure from any HTTP status.
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.twitter.com/1.1/jot/partner_event").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(content.length);
            connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setConnectTimeout(HTTPS_CONN_TIMEOUT);
            connection.setReadTimeout(HTTPS_TRANSFER_TIMEOUT);

            BufferedOutputStream out = new BufferedOutputStream(connection.getOutputStream());
            out.write(content);
            out.close();

            return connection.getResponseCode();
        } catch (IOException e) {
            DebugLog.e(TAG, "Exception happen when sending twitter event.", e);
            return -1;
        }
    }

    private static
    String packEvents(List<BiDBHelper.LogEntry> events) {
        final String EVENT_HEAD = "{\"events\":[";
        final String EVENT_TAIL = "]}";
        StringBuffer sb = new StringBuffer(EVENT_HEAD);
        DebugLog.d(TAG, "Pack events : " + events.size());
        // Append content
        boolean first = true;
        for (BiDBHelper.LogEntry e: events) {
            // Puts a comma before every entry except the first, so the array never has a leading
            // or trailing comma.
            if (first) first = false;
            else sb.append(",");
            sb.append(e.content);
        }
        sb.append(EVENT_TAIL);
        return sb.toString();
    }
}
