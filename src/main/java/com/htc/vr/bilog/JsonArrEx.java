package com.htc.vr.bilog;

import org.json.JSONArray;

/**
 * The extension of json array, just to append sub JSONObject easily.
 *
 * @hide
 */
public class JsonArrEx extends JSONArray implements JsonUtil.JsonEx {
    /**
     * Appends a new element and returns it; filling it later changes this array.
     */
    public JsonObjEx createJsonObject() {
        JsonObjEx newObj = new JsonObjEx();
        put(newObj);
        return newObj;
    }
}
