package com.privorix.mzj.utils;

public class TestUtils {
    /**
     * Prints one debug line; null prints "null".
     */
    public static void sys(String msg) {
        System.out.println("mzj: " + msg);
    }
}
