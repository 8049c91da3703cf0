/*
 * Wraps org.json's JSONObject so nested objects, arrays and primitive fields can be built in a
 * chain. createJsonObject and createJsonArray attach a fresh child under a field and return it for
 * filling, while addData returns this so puts can be chained. JSON errors from put become
 * DataConflictException, except in the two create methods, which log the error and still return
 * the child. addArrayElement reuses an existing JsonArrEx under a field or makes a new one, then
 * asks it for a new object.
 */
package com.htc.vr.bilog;

import java.util.Iterator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extension of json object, just to create sub JSONObject or JSONArray easily.
 *
 * @hide
 */
public class JsonObjEx extends JSONObject implements JsonUtil.JsonEx {
    private static final String TAG = BiLogger.TAG_PREFIX + "[JSON]";

    /**
     * Shallow copy: each top-level key of json is copied into this object, and the value objects
     * are shared rather than cloned; a null json gives an empty object.
     */
    protected JsonObjEx(@Nullable JSONObject json) throws JSONException {
        this();

        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext();) {
                String key = it.next();
                putOpt(key, json.opt(key));
            }
        }
    }

    protected JsonObjEx() {
        super();
    }

    /**
     * The new empty child replaces any value already under field and is the same instance stored
     * here, so whatever the caller puts into it appears in this object.
     */
    public JsonObjEx createJsonObject(@NonNull String field) {
        JsonObjEx newObj = new JsonObjEx();
        try {
            put(field, newObj);
        } catch (JSONException e) {
            // this should never happen
            DebugLog.e(TAG, "Unexcepted JSON exception in field: \"" + field + "\"", e);
        }
        return newObj;
    }

    public JsonArrEx createJsonArray(@NonNull String field) {
        JsonArrEx newArr = new JsonArrEx();
        try {
            put(field, newArr);
        } catch (JSONException e) {
            // this should never happen
            DebugLog.e(TAG, "Unexcepted JSON exception in field: \"" + field + "\"", e);
        }
        return newArr;
    }

    public JsonObjEx addData(@NonNull String field, int data) throws DataConflictException {
        try {
            put(field, data);
            return this;
        } catch (JSONException e) {
            throw new DataConflictException(e);
        }
    }

    public JsonObjEx addData(@NonNull String field, long data) throws DataConflictException {
        try {
            put(field, data);
            return this;
        } catch (JSONException e) {
            throw new DataConflictException(e);
        }
    }

    public JsonObjEx addData(@NonNull String field, boolean data) throws DataConflictException {
        try {
            put(field, data);
            return this;
        } catch (JSONException e) {
            throw new DataConflictException(e);
        }
    }

    /**
     * JSONObject rejects NaN and infinite doubles, so addData("x", Double.NaN) ends in
     * DataConflictException.
     */
    public JsonObjEx addData(@NonNull String field, double data) throws DataConflictException {
        try {
            put(field, data);
            return this;
        } catch (JSONException e) {
            throw new DataConflictException(e);
        }
    }

    @Deprecated
    public JsonObjEx addData(@NonNull String field, Object data) throws DataConflictException {
        try {
            put(field, data);
            return this;
        } catch (JSONException e) {
            throw new DataConflictException(e);
        }
    }

    public JsonObjEx addArrayElement(@NonNull String field) throws DataConflictException {
        if (!has(field)) {
            return createJsonArray(field).createJsonObject();
        }

        // A field holding JSONObject.NULL maps to null here, so the message reports type "null"; a
        // plain JSONArray that is not a JsonArrEx also reaches the throw.
        Object obj = isNull(field) ? null : opt(field);
        if (obj instanceof JsonArrEx) {
            JsonArrEx array = (JsonArrEx) JsonArrEx.class.cast(obj);
            return array.createJsonObject();
        }

        throw new DataConflictException("Field \"" + field + "\" existed already with type: " + (obj != null ? obj.getClass().getSimpleName() : "null"));
    }
}
