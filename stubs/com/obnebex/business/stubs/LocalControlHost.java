// Stand-in for the host app that the local-control client talks to, which is another program and
// can't be had. It is a Service whose IChannel reads the client's message requests (resource,
// verb, header, body) and answers them from the data that it is given, the way the host would:
// status_code 200, 404 for a user or content that the data doesn't hold, lists paged by
// from/size, and a digest for the HEAD and PUT checks.
package com.obnebex.business.stubs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.htc.viveport.platform.android.IChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class LocalControlHost extends Service {
    /** The list fields that the host pages and digests. */
    private static final String[] LIST_KEYS = {"contents", "products"};

    private JSONObject data = new JSONObject();
    private int pageLimit = 100;

    /**
     * Sets what the host holds: each key is a resource path without its query, and its value the
     * reply's fields. A value may list "account_ids" that may ask for it. Lists are sent at most
     * pageLimit entries a page.
     */
    public void setData(JSONObject data, int pageLimit) {
        this.data = data;
        this.pageLimit = pageLimit;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IChannel.Stub() {
            @Override
            public String request(String message) {
                try {
                    return handle(new JSONObject(message)).toString();
                } catch (Exception e) {
                    return "{\"status_code\":400,\"error_msg\":\"" + e.getMessage() + "\"}";
                }
            }
        };
    }

    private static JSONObject status(int code, String message) throws JSONException {
        return new JSONObject().put("status_code", code).put("error_msg", message);
    }

    private JSONObject handle(JSONObject request) throws Exception {
        String resource = request.getString("resource");
        String verb = request.optString("verb", "Get");
        JSONObject header = request.optJSONObject("header");
        int split = resource.indexOf('?');
        String path = split < 0 ? resource : resource.substring(0, split);
        Map<String, String> query = new HashMap<>();
        if (split >= 0) {
            for (String pair : resource.substring(split + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }

        JSONObject entry = data.optJSONObject(path);
        if (entry == null) {
            return status(404, "No such resource: " + path);
        }
        JSONArray accounts = entry.optJSONArray("account_ids");
        if (accounts != null) {
            String account = header == null ? "" : header.optString("public_account_id");
            if (!accounts.toString().contains("\"" + account + "\"")) {
                return status(404, "No such user for " + path + ": " + account);
            }
        }

        JSONObject reply = new JSONObject(entry.toString());
        reply.remove("account_ids");
        for (String key : LIST_KEYS) {
            JSONArray list = reply.optJSONArray(key);
            if (list == null) continue;
            String digest = digest(list);
            if ("Head".equals(verb) || "Put".equals(verb)) {
                return new JSONObject().put("status_code", 200).put("digest", digest);
            }
            int from = Integer.parseInt(query.getOrDefault("from", "0"));
            int size = Math.min(Integer.parseInt(query.getOrDefault("size", "" + list.length())), pageLimit);
            JSONArray page = new JSONArray();
            for (int i = from; i < Math.min(list.length(), from + size); i++) page.put(list.get(i));
            reply.put(key, page).put("from_index", from).put("page_size", page.length())
                    .put("total_size", list.length()).put("digest", digest);
        }
        return reply.put("status_code", 200);
    }

    private static String digest(JSONArray list) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(list.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
