/*
 * Collects form fields in insertion order. builder reads the cached token from private preferences
 * and adds it as the first field when one is stored.
 */
package com.privavio.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form parameters of one request. builder pre-fills the login token when one is cached.
 */
public class RequestParam {

    private final Map<String, String> params = new LinkedHashMap<>();

    public static RequestParam builder(Context ctx) {
        RequestParam param = new RequestParam();
        SharedPreferences sp = ctx.getSharedPreferences("px_user_cache_file", Context.MODE_PRIVATE);
        String token = sp.getString("px_user_cache_token", null);
        if (token != null) {
            param.put("token", token);
        }
        return param;
    }

    public RequestParam put(String key, String value) {
        // A repeated key replaces its value but keeps that key's original place in the order.
        params.put(key, value);
        return this;
    }

    /**
     * Returns the field itself, so later put calls show up through the returned map.
     */
    public Map<String, String> getParams() {
        return params;
    }
}
