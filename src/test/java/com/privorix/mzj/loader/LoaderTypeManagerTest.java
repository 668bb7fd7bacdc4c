package com.privorix.mzj.loader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoaderTypeManagerTest {
    @Test
    public void setAllUrlTypeChangesOnlyPresentKeysWithThePath() {
        LoaderTypeManager.setUrlType("/app/Userapp/my_act.json?page=1", 0);
        LoaderTypeManager.setUrlType("/app/Userapp/my_act.json?page=2", 0);
        LoaderTypeManager.setUrlType("/app/userapp/my_issue.json?page=1", 0);
        LoaderTypeManager.setAllUrlType("http://api.example/app/Userapp/my_act.json?page=9", 3);
        assertEquals(3, LoaderTypeManager.getUrlType("/app/Userapp/my_act.json?page=1"));
        assertEquals(3, LoaderTypeManager.getUrlType("/app/Userapp/my_act.json?page=2"));
        assertEquals(0, LoaderTypeManager.getUrlType("/app/userapp/my_issue.json?page=1"));
        assertEquals(Loader.DEFLAUT, LoaderTypeManager.getUrlType("/app/Userapp/my_act.json?page=9"));
    }
}
