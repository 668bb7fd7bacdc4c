/*
 * Checks how BaseHttp.getResult turns a response text into one call on a ReListener. Each case
 * feeds a text through a fresh Rec and asserts the code, object and full text that Rec kept. The
 * cases cover negative, positive and zero statu, a result of an unknown type, empty or null text,
 * and text that is not JSON.
 */
package com.privorix.mzj.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BaseHttpTest {
    /** Keeps the last call and accepts it. */
    static class Rec extends ReListener {
        /**
         * Boxed so that a test can tell that result was never called, because the field then stays
         * null.
         */
        Integer statu;
        Object object;
        String allData;

        Rec() {
            super(null);
        }

        @Override
        public boolean result(int statu, boolean isCache, Object object, String allData) {
            this.statu = statu;
            this.object = object;
            this.allData = allData;
            return true;
        }
    }

    private static Rec run(String json, String type) {
        Rec rec = new Rec();
        BaseHttp.getResult(json, false, type, rec);
        return rec;
    }

    @Test
    public void negativeStatuIsBzError() {
        Rec rec = run("{\"statu\":-3,\"result\":\"x\"}", "s");
        assertEquals(BaseHttp.HTTP_ERR_CODE_BZ, (int) rec.statu);
        assertEquals(BaseHttp.HTTP_ERR_MSG_BZ, rec.object);
    }

    @Test
    public void positiveStatuPassesCodeAndResultText() throws Exception {
        String json = "{\"statu\":24,\"result\":\"未完善\"}";
        Rec rec = run(json, "ob");
        assertEquals(24, (int) rec.statu);
        assertEquals("未完善", rec.object);
        // The expected full text is the input parsed and written again by org.json, so the check
        // does not depend on the spacing or escaping of the source string.
        assertEquals(new JSONObject(json).toString(), rec.allData);
    }

    @Test
    public void zeroStatuGivesResultOfType() throws Exception {
        assertEquals("ok", run("{\"statu\":0,\"result\":\"ok\"}", "s").object);
        assertEquals(1, ((JSONObject) run("{\"statu\":0,\"result\":{\"a\":1}}", "ob").object).getInt("a"));
        assertEquals(2, ((JSONArray) run("{\"statu\":0,\"result\":[1,2]}", "arr").object).length());
        Rec other = new Rec();
        // An unknown type "x" makes getResult return false without calling the listener.
        assertFalse(BaseHttp.getResult("{\"statu\":0,\"result\":1}", false, "x", other));
        assertNull(other.statu);
    }

    @Test
    public void emptyTextIsNullError() {
        assertEquals(BaseHttp.HTTP_ERR_CODE_NULL, (int) run("", "s").statu);
        assertEquals(BaseHttp.HTTP_ERR_CODE_NULL, (int) run(null, null).statu);
    }

    @Test
    public void nonJsonIsObErrorUnlessUntyped() {
        Rec rec = run("<html>", "ob");
        assertEquals(BaseHttp.HTTP_ERR_CODE_OB, (int) rec.statu);
        assertEquals(BaseHttp.HTTP_ERR_MSG_OB, rec.object);
        Rec raw = new Rec();
        // With true as the second argument and an empty type, text that is not JSON passes through
        // unchanged with code 0 instead of the OB error.
        assertTrue(BaseHttp.getResult("<html>", true, "", raw));
        assertEquals(0, (int) raw.statu);
        assertEquals("<html>", raw.object);
    }
}
