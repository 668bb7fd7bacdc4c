package com.privorix.mzj.utils;

/**
 * Set-up steps a screen implements; each class calls its own.
 */
public interface Init {
    void dataInit();

    void viewInit();

    void listenerInit();

    void data_viewInit();
}
