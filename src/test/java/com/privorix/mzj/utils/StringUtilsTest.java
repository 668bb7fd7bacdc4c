/*
 * Checks the StringUtils URL helpers and its mobile-number and ID-card checks on valid, malformed
 * and null input.
 */
package com.privorix.mzj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {
    @Test
    public void getAllUrlPrefixesServerPathsOnly() {
        assertEquals("http://api.example/app/x.json", StringUtils.getAllUrl("/app/x.json"));
        assertEquals("http://mzj.example/p.html", StringUtils.getAllUrl("http://mzj.example/p.html"));
        assertEquals("drawable://2130837616", StringUtils.getAllUrl("drawable://2130837616"));
        assertNull(StringUtils.getAllUrl(null));
    }

    @Test
    public void getJumpUrlKeepsPathOnly() {
        // The scheme, host and query are dropped and only the path is kept.
        assertEquals("/pro/home/act_info.html", StringUtils.getJumpUrl("http://api.example/pro/home/act_info.html?acid=1&acname=a"));
        assertEquals("/pro/home/msg_detail.html", StringUtils.getJumpUrl("/pro/home/msg_detail.html"));
        assertEquals("/app/Userapp/my_act.json", StringUtils.getJumpUrl("/app/Userapp/my_act.json?page=1"));
    }

    @Test
    public void isMobileNO() {
        // A number passes only when it has 11 digits and starts with 1; ten digits, a leading 2 or
        // a letter all fail.
        assertTrue(StringUtils.isMobileNO("13612341111"));
        assertFalse(StringUtils.isMobileNO("1361234111"));
        assertFalse(StringUtils.isMobileNO("23612341111"));
        assertFalse(StringUtils.isMobileNO("136123411a1"));
        assertFalse(StringUtils.isMobileNO(null));
    }

    @Test
    public void isIdCard() {
        // Numbers of 18 characters, whose last one may be X, and numbers of 15 digits pass; 16
        // characters fail.
        assertTrue(StringUtils.isIdCard("110101199003071234"));
        assertTrue(StringUtils.isIdCard("11010119900307123X"));
        assertTrue(StringUtils.isIdCard("110101900307123"));
        assertFalse(StringUtils.isIdCard("1101011990030712"));
        assertFalse(StringUtils.isIdCard("25"));
        assertFalse(StringUtils.isIdCard(null));
    }
}
