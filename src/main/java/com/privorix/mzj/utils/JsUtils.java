package com.privorix.mzj.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json lookups that never throw; a null object or array is normal input.
 */
public class JsUtils {
    /**
     * Null for null, "" or text that is not a JSON object.
     */
    public static JSONObject getJsobjectByJsString(String json) {
        if (StringUtils.strIsNull(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The member as text (numbers and nested JSON as their text); null when o is null or the key
     * is missing.
     */
    public static String getValueByName(String name, JSONObject o) {
        if (o == null || name == null || !o.has(name)) {
            return null;
        }
        return o.optString(name);
    }

    /**
     * Like getValueByName, with an 11-digit number masked for display: "13612341111" gives
     * "136****1111".
     */
    public static String getPhoneValueByName(String name, JSONObject o) {
        String phone = getValueByName(name, o);
        if (phone != null && phone.length() == 11) {
            phone = phone.substring(0, 3) + "****" + phone.substring(7);
        }
        return phone;
    }

    /**
     * The member made absolute with StringUtils.getAllUrl.
     */
    public static String getUrlByName(String name, JSONObject o) {
        return StringUtils.getAllUrl(getValueByName(name, o));
    }

    /**
     * The member as an int, numeric strings included; 0 when missing or not a number.
     */
    public static int getIntByName(String name, JSONObject o) {
        if (o == null || name == null) {
            return 0;
        }
        return o.optInt(name);
    }

    public static JSONObject getJsobjectByName(String name, JSONObject o) {
        if (o == null || name == null) {
            return null;
        }
        return o.optJSONObject(name);
    }

    public static JSONArray getjsonArrayByName(String name, JSONObject o) {
        if (o == null || name == null) {
            return null;
        }
        return o.optJSONArray(name);
    }

    /**
     * Null for a null array, a bad position or an element that is not an object.
     */
    public static JSONObject getJsobjectByPosition(JSONArray a, int position) {
        if (a == null) {
            return null;
        }
        return a.optJSONObject(position);
    }

    /**
     * Appends every element of src to target in place; a null argument does nothing.
     */
    public static void putJsonArrayToJsonArray(JSONArray target, JSONArray src) {
        if (target == null || src == null) {
            return;
        }
        for (int i = 0; i < src.length(); i++) {
            target.put(src.opt(i));
        }
    }

    /**
     * A null object is ignored.
     */
    public static void putJsobjectString(JSONObject o, String name, String value) {
        if (o == null) {
            return;
        }
        try {
            o.put(name, value);
        } catch (JSONException e) {
            TestUtils.sys("putJsobjectString---->" + e.getMessage());
        }
    }

    /**
     * The "result" member of a JSON envelope: "s" String, "ob" JSONObject, "arr" JSONArray; any
     * other type or bad text gives null.
     */
    public static Object getResult(String json, String type) {
        JSONObject o = getJsobjectByJsString(json);
        if (o == null || type == null) {
            return null;
        }
        switch (type) {
            case "s":
                return getValueByName("result", o);
            case "ob":
                return getJsobjectByName("result", o);
            case "arr":
                return getjsonArrayByName("result", o);
            default:
                return null;
        }
    }
}
