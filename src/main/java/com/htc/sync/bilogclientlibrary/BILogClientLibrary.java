/*
 * Wraps the static BiLogger API so callers can build log events through integer handles instead of
 * holding logger objects. init stores the app id and initializes BiLogger with the context given
 * to the constructor. log starts an event of a given kind and returns a new handle, addDataInt and
 * addDataString attach key-value pairs to the event behind a handle, and send submits it with the
 * stored app id and forgets the handle. The handle map and counter are state shared by all these
 * methods, and a handle is usable only between its log call and its send call.
 */
package com.htc.sync.bilogclientlibrary;

import android.content.Context;
import android.util.Log;

import com.htc.vr.bilog.BiLogger;

import java.util.HashMap;

public class BILogClientLibrary {
    private static final String TAG = "sync.BILogClientLibrary";
    private Context currentContext;
    private String appId;

    /**
     * Pre-incremented before use, so the first handle is 1 and 0 is not issued.
     */
    private int currentBiLoggerIndex = 0;
    /**
     * Entries are removed only by a send that finds a non-null logger; an event that is never sent
     * keeps its entry.
     */
    private HashMap<Integer, BiLogger> biLoggerMap = new HashMap<>();

    public BILogClientLibrary(Context context) {
        this.currentContext = context;
    }

    public boolean init(String appId) {
        this.appId = appId;

        BiLogger.init(this.currentContext);

        Log.i(TAG, "[BILogClientLibrary][init] App id: " + this.appId);

        return true;
    }

    public void setEnvironment(String environment) {
        BiLogger.setEnvironment(environment);
    }

    /**
     * If BiLogger.log returns null, the null is still stored, and later calls on this handle take
     * their Logger is null branch.
     */
    public int log(String kind) {

        BiLogger biLogger = BiLogger.log(kind);

        int index = getBiLoggerIndex();

        biLoggerMap.put(index, biLogger);

        return index;
    }

    public void addDataInt(int loggerIndex, String key, int value) {

        // A handle that was never issued or was already sent only logs an error here; the call
        // returns without throwing.
        if(biLoggerMap.containsKey(loggerIndex)) {
            BiLogger biLogger = biLoggerMap.get(loggerIndex);
            if(biLogger != null) {
                biLogger.addData(key, value);
            } else {
                Log.e(TAG, "[BILogClientLibrary][addDataInt] Logger is null.");
            }
        } else {
            Log.e(TAG, "[BILogClientLibrary][addDataInt] Can not find logger: " + loggerIndex);
        }

    }

    public void addDataString(int loggerIndex, String key, String value) {

        if(biLoggerMap.containsKey(loggerIndex)) {
            BiLogger biLogger = biLoggerMap.get(loggerIndex);
            if(biLogger != null) {
                biLogger.addData(key, value);
            } else {
                Log.e(TAG, "[BILogClientLibrary][addDataInt] Logger is null.");
            }
        } else {
            Log.e(TAG, "[BILogClientLibrary][addDataString] Can not find logger: " + loggerIndex);
        }

    }

    public void send(int loggerIndex) {

        if(biLoggerMap.containsKey(loggerIndex)) {
            BiLogger biLogger = biLoggerMap.get(loggerIndex);
            if(biLogger != null) {
                biLogger.sendWithAppId(this.appId);

                // Removing after sending makes any later addData or send on this handle take the
                // Can not find logger branch.
                biLoggerMap.remove(loggerIndex);
            } else {
                Log.e(TAG, "[BILogClientLibrary][send] Logger is null.");
            }
        } else {
            Log.e(TAG, "[BILogClientLibrary][send] Can not find logger: " + loggerIndex);
        }

    }

    public void flush() {
        BiLogger.flush();
    }

    private int getBiLoggerIndex() {
        return ++currentBiLoggerIndex;
    }
}
