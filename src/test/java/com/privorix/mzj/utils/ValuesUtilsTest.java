/*
 * runIn lays out a base dimens.xml and starts the generator with this test's class path. It waits
 * up to sixty seconds and returns the exit code. generated reads back the dimens.xml written for
 * one screen size. The checks cover the folder count, dp values rescaled per size, other values
 * copied as they are, and a fractional dp that stops the run.
 */
package com.privorix.mzj.utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The stand-alone dimens generator. ValuesUtils.main reads and writes through java.io.File paths relative to
 * the process's working directory (user.dir is not consulted again once the JVM runs), so it runs as a desktop tool
 * would: in a child JVM started in a folder holding app/src/main/res/values/dimens.xml.
 */
public class ValuesUtilsTest {
    /**
     * These are the fifteen sizes whose values-WxH folders are expected. Together with the base
     * values folder they make the sixteen entries counted under res.
     */
    private static final String[] SIZES = {"2560x1440", "1180x720", "1080x720", "1776x1080", "1920x1080", "800x480",
            "850x480", "960x540", "2048x1536", "1920x1200", "1280x768", "2560x1600", "1280x800", "854x480", "1024x600"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private int runIn(File dir, String dimens) throws Exception {
        Path values = dir.toPath().resolve("app/src/main/res/values");
        Files.createDirectories(values);
        Files.write(values.resolve("dimens.xml"), dimens.getBytes(StandardCharsets.UTF_8));
        // The child's class path is the folder or jar that ValuesUtils was loaded from, so the
        // child runs the same compiled class.
        String classes = new File(ValuesUtils.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // Output and errors both go to out.txt in the run folder, where the failing case looks for
        // the exception name.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                ValuesUtils.class.getName()).directory(dir).redirectErrorStream(true)
                .redirectOutput(new File(dir, "out.txt")).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    private static String generated(File dir, String size) throws Exception {
        return new String(Files.readAllBytes(dir.toPath().resolve("app/src/main/res/values-" + size + "/dimens.xml")),
                StandardCharsets.UTF_8);
    }

    @Test
    public void writesFifteenScaledDimensFiles() throws Exception {
        File dir = tmp.newFolder();
        String head = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n";
        assertEquals(0, runIn(dir, head + "    <dimen name=\"pad\">10dp</dimen>\n    <dimen name=\"text\">14sp</dimen>\n"
                + "    <dimen name=\"final_w\">20dp</dimen>\n</resources>\n"));
        assertEquals(16, new File(dir, "app/src/main/res").list().length);
        for (String size : SIZES) {
            String out = generated(dir, size);
            assertTrue(size, out.startsWith(head) && out.contains("    <dimen name=\"text\">14sp</dimen>\n")
                    && out.contains("    <dimen name=\"final_w\">20dp</dimen>\n") && out.contains("</resources>"));
        }
        // The same 10dp becomes 22.5px at 1180x720, 50.0px at 2560x1600 and 15.0px at 800x480,
        // while the sp value and final_w are copied unchanged.
        assertTrue(generated(dir, "1180x720").contains("    <dimen name=\"pad\">22.5px</dimen>\n"));
        assertTrue(generated(dir, "2560x1600").contains("    <dimen name=\"pad\">50.0px</dimen>\n"));
        assertTrue(generated(dir, "800x480").contains("    <dimen name=\"pad\">15.0px</dimen>\n"));
    }

    @Test
    public void nonIntegerDpStopsTheRunAfterTheFoldersExist() throws Exception {
        File dir = tmp.newFolder();
        // A dp value with a fraction makes the child exit non-zero with a NumberFormatException,
        // yet each size folder already holds an empty dimens.xml.
        assertNotEquals(0, runIn(dir, "<resources>\n    <dimen name=\"half\">1.5dp</dimen>\n</resources>\n"));
        assertTrue(new String(Files.readAllBytes(dir.toPath().resolve("out.txt")), StandardCharsets.UTF_8)
                .contains("NumberFormatException"));
        for (String size : SIZES) assertEquals(size, "", generated(dir, size));
    }
}
