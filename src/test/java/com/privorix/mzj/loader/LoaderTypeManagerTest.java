/*
 * Checks that setAllUrlType, given a full URL, changes every stored key with the same path,
 * whatever its query, and leaves keys with other paths alone.
 */
package com.privorix.mzj.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoaderTypeManagerTest {
    @Test
    public void setAllUrlTypeChangesOnlyPresentKeysWithThePath() {
        LoaderTypeManager.setUrlType("/app/Userapp/my_act.json?page=1", Loader.DEFLAUT);
        LoaderTypeManager.setUrlType("/app/Userapp/my_act.json?page=2", Loader.DEFLAUT);
        LoaderTypeManager.setUrlType("/app/userapp/my_issue.json?page=1", Loader.DEFLAUT);
        LoaderTypeManager.setAllUrlType("http://api.example/app/Userapp/my_act.json?page=9", Loader.CACHE_NET);
        assertEquals(Loader.CACHE_NET, LoaderTypeManager.getUrlType("/app/Userapp/my_act.json?page=1"));
        assertEquals(Loader.CACHE_NET, LoaderTypeManager.getUrlType("/app/Userapp/my_act.json?page=2"));
        assertEquals(Loader.DEFLAUT, LoaderTypeManager.getUrlType("/app/userapp/my_issue.json?page=1"));
        // The page=9 key was never stored, and setAllUrlType does not add it, so it still reads
        // DEFLAUT.
        assertEquals(Loader.DEFLAUT, LoaderTypeManager.getUrlType("/app/Userapp/my_act.json?page=9"));
    }
}
