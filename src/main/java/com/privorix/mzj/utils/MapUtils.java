package com.privorix.mzj.utils;

import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class MapUtils {
    /**
     * True for null and for an empty map.
     */
    public static boolean mapIsNull(Map<String, String> m) {
        return m == null || m.isEmpty();
    }

    /**
     * Every entry as a POST parameter.
     */
    public static RequestParams changMapToParams(Map<String, String> m) {
        RequestParams params = new RequestParams();
        if (m != null) {
            for (Map.Entry<String, String> e : m.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return params;
    }

    /**
     * The cache-key suffix "?k=v&k2=v2", keys sorted and token left out, so a new token keeps the
     * same key. "" when nothing is left.
     */
    public static String changMapToNoTokenUrlString(Map<String, String> m) {
        StringBuilder builder = new StringBuilder();
        if (m != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(m).entrySet()) {
                if (e.getKey().equals("token")) {
                    continue;
                }
                builder.append(builder.length() == 0 ? "?" : "&");
                builder.append(e.getKey()).append("=").append(e.getValue());
            }
        }
        return builder.toString();
    }

    /**
     * The query after "?" as a map, values left encoded. Never null: no query gives an empty map.
     */
    public static Map<String, String> changUrlToMap(String url) {
        Map<String, String> map = new HashMap<>();
        int q = url == null ? -1 : url.indexOf('?');
        if (q < 0) {
            return map;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
