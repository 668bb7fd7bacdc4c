/*
 * Checks that the JsUtils getters give null, or 0 from the int getter, rather than throwing when a
 * key is missing, the object or array is null, or a position is out of range or holds no object.
 */
package com.privorix.mzj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class JsUtilsTest {
    @Test
    public void missingKeysGiveNullOrZero() throws Exception {
        JSONObject o = new JSONObject("{\"a\":1}");
        assertNull(JsUtils.getValueByName("b", o));
        assertNull(JsUtils.getJsobjectByName("b", o));
        assertNull(JsUtils.getjsonArrayByName("b", o));
        assertEquals(0, JsUtils.getIntByName("b", o));
        assertNull(JsUtils.getValueByName("a", null));
        assertNull(JsUtils.getJsobjectByName("a", null));
    }

    @Test
    public void badPositionsGiveNull() throws Exception {
        JSONArray a = new JSONArray("[{\"a\":1},2]");
        assertEquals(1, JsUtils.getJsobjectByPosition(a, 0).getInt("a"));
        assertNull(JsUtils.getJsobjectByPosition(a, -1));
        assertNull(JsUtils.getJsobjectByPosition(a, 2));
        // Position 1 holds the number 2, not an object, so it also gives null.
        assertNull(JsUtils.getJsobjectByPosition(a, 1));
        assertNull(JsUtils.getJsobjectByPosition(null, 0));
    }
}
