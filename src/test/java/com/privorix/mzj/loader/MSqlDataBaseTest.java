/*
 * Runs MSqlDataBase on a Robolectric application context. upData stores text under a URL key,
 * queryTestData reads it back within a maximum age, and deleteAllTestData clears every row. setUp
 * clears the table first, so no test sees rows left by another.
 */
package com.privorix.mzj.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSqlDataBaseTest {
    private MSqlDataBase db;

    @Before
    public void setUp() {
        db = new MSqlDataBase(RuntimeEnvironment.getApplication());
        db.deleteAllTestData();
    }

    @Test
    public void upDataThenQueryHonoursAge() {
        db.upData("/a.json?page=1", "v1");
        db.upData("/a.json?page=1", "v2");
        assertEquals("v2", db.queryTestData("/a.json?page=1", 3600000));
        // An age of -1 finds the row however old it is, while 0 finds nothing, even for a row just
        // written.
        assertEquals("v2", db.queryTestData("/a.json?page=1", -1));
        assertNull(db.queryTestData("/a.json?page=1", 0));
        assertNull(db.queryTestData("/missing.json", -1));
    }

    @Test
    public void deleteAllTestDataEmptiesCache() {
        db.upData("/a.json", "v1");
        db.upData("/b.json", "v2");
        db.deleteAllTestData();
        assertNull(db.queryTestData("/a.json", -1));
        assertNull(db.queryTestData("/b.json", -1));
    }
}
