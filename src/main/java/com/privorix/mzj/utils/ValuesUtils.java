/*
 * Generates dimens.xml files for each screen resolution from the base values/dimens.xml, using
 * paths relative to the working directory. creatAllFile creates each values-WxH directory and an
 * empty file. getDimenValue reads the base file line by line and appends each line, either scaled
 * or copied, to a StringBuilder for each folder. writFile then writes every builder out. Run the
 * three once, in that order, on a fresh instance: the builders only grow, so a second read would
 * duplicate the content.
 */
package com.privorix.mzj.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 优化上线前尺寸自动优化
 */
public class ValuesUtils {
    private String values2560x1440 = "./app/src/main/res/values-2560x1440";
    private String values1180x720 = "./app/src/main/res/values-1180x720";
    private String values1080x720 = "./app/src/main/res/values-1080x720";
    private String values1776x1080 = "./app/src/main/res/values-1776x1080";
    private String values1920x1080 = "./app/src/main/res/values-1920x1080";

    private String values800x480 = "./app/src/main/res/values-800x480";
    private String values850x480 = "./app/src/main/res/values-850x480";
    private String values960x540 = "./app/src/main/res/values-960x540";
    private String values2048x1536 = "./app/src/main/res/values-2048x1536";
    private String values1920x1200 = "./app/src/main/res/values-1920x1200";
    private String values1280x768 = "./app/src/main/res/values-1280x768";
    private String values2560x1600 = "./app/src/main/res/values-2560x1600";
    private String values1280x800 = "./app/src/main/res/values-1280x800";
    private String values854x480 = "./app/src/main/res/values-854x480";
    private String values1024x600 = "./app/src/main/res/values-1024x600";
    /**
     * Folder path mapped to its created dimens.xml; only showFileMsg reads it.
     */
    private Map<String, File> fileList = new HashMap<>();
    /**
     * Scale factor per folder; for example, 1920x1080 uses 3.375, so a base value of 10 becomes
     * 33.75px.
     */
    private Map<String, Double> doubleMap = new HashMap<>();
    /**
     * Output text built up per folder, keyed by the same paths as doubleMap, so every factor has a
     * builder.
     */
    private Map<String, StringBuilder> builderMap = new HashMap<>();

    public ValuesUtils() {
        dataInit();
    }

    private void dataInit() {
        doubleMap.put(values2560x1440, 4.5);
        doubleMap.put(values1180x720, 2.25);
        doubleMap.put(values1080x720, 2.25);
        doubleMap.put(values1776x1080, 3.375);
        doubleMap.put(values1920x1080, 3.375);

        doubleMap.put(values800x480, 1.5);
        doubleMap.put(values850x480, 1.5);
        doubleMap.put(values960x540, 1.6875);
        doubleMap.put(values2048x1536, 4.8);
        doubleMap.put(values1920x1200, 3.75);
        doubleMap.put(values1280x768, 2.4);
        doubleMap.put(values2560x1600, 5d);
        doubleMap.put(values1280x800, 2.5);
        doubleMap.put(values854x480, 1.5);
        doubleMap.put(values1024x600, 1.875);

        builderMap.put(values2560x1440, new StringBuilder());
        builderMap.put(values1180x720, new StringBuilder());
        builderMap.put(values1080x720, new StringBuilder());
        builderMap.put(values1776x1080, new StringBuilder());
        builderMap.put(values1920x1080, new StringBuilder());

        builderMap.put(values800x480, new StringBuilder());
        builderMap.put(values850x480, new StringBuilder());
        builderMap.put(values960x540, new StringBuilder());
        builderMap.put(values2048x1536, new StringBuilder());
        builderMap.put(values1920x1200, new StringBuilder());
        builderMap.put(values1280x768, new StringBuilder());
        builderMap.put(values2560x1600, new StringBuilder());
        builderMap.put(values1280x800, new StringBuilder());
        builderMap.put(values854x480, new StringBuilder());
        builderMap.put(values1024x600, new StringBuilder());
    }

    /**
     * 创建所有文件
     *
     * @param map  创建路径 -> 创建文件目录下的文件名
     */
    private void creatAllFile(Map<String, String> map) {
        Set<String> keyset = map.keySet();
        for (String key : keyset) {
            creatFile(key, map.get(key));
        }
    }

    /**
     * 创建
     *
     * @param filepath 路径
     * @param filename 文件名
     */
    private void creatFile(String filepath, String filename) {
        // Creates missing directories and an empty file and leaves an existing file untouched; the
        // path is recorded in fileList in both cases.
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file1 = new File(file, filename);
        if (!file1.exists()) {
            try {
                file1.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        fileList.put(filepath, file1);
    }
    public void creatAllFile(){
        Map<String, String> map = new HashMap<>();
        map.put(values2560x1440, "dimens.xml");
        map.put(values1180x720, "dimens.xml");
        map.put(values1080x720, "dimens.xml");
        map.put(values1776x1080, "dimens.xml");
        map.put(values1920x1080, "dimens.xml");

        map.put(values800x480, "dimens.xml");
        map.put(values850x480, "dimens.xml");
        map.put(values960x540, "dimens.xml");
        map.put(values2048x1536, "dimens.xml");
        map.put(values1920x1200, "dimens.xml");

        map.put(values1280x768, "dimens.xml");
        map.put(values2560x1600, "dimens.xml");
        map.put(values1280x800, "dimens.xml");
        map.put(values854x480, "dimens.xml");
        map.put(values1024x600, "dimens.xml");
        creatAllFile(map);
    }
    /**
     * Prints each created folder with its factor; it prints nothing until creatAllFile has run.
     */
    public void showFileMsg() {
        Set<String> filekeyset = fileList.keySet();
        for (String key : filekeyset) {
            if (doubleMap.containsKey(key)) {
                System.out.println("---------------------->" + key);
                System.out.println("---------------------->" + String.valueOf(doubleMap.get(key)));
            }
        }
    }

    public void getDimenValue() {
        File file = new File("./app/src/main/res/values/dimens.xml");
        BufferedReader reader = null;
        try {
            System.out.println("生成不同分辨率：");
            reader = new BufferedReader(new FileReader(file));
            String tempString;
            int line = 1;
            while ((tempString = reader.readLine()) != null) {
                // Only lines holding a dimen entry are considered for scaling; the XML header,
                // resources tags and comments are copied as they are.
                if (tempString.contains("</dimen>")) {
                    // start keeps the indentation and opening tag up to the first '>', e.g. <dimen
                    // name="a">.
                    String start = tempString.substring(0, tempString.indexOf(">") + 1);
                    // end takes the two characters before </dimen> plus the tag, so for <dimen
                    // name="a">12dp</dimen> it is "dp</dimen>".
                    String end = tempString.substring(tempString.lastIndexOf("</dimen>") - 2);
                    // Values in sp, and entries whose opening part contains "final", are copied
                    // unscaled to every output.
                    if (end.contains("sp")||start.contains("final")) {
                        addStringBuild(tempString);
                    } else {
                        // Parses the text between '>' and the two-letter unit as an integer, so
                        // "12dp" gives 12; a decimal such as "1.5dp" throws NumberFormatException,
                        // which is not caught here.
                        float num = Integer.valueOf(tempString.substring(tempString.indexOf(">") + 1, tempString.indexOf("</dimen>") - 2));
                        // Dropping the first two characters removes the unit, so "dp</dimen>"
                        // becomes "</dimen>" and the output unit is px.
                        addStringBuild(start, num, end.substring(2));
                    }
                } else {
                    addStringBuild(tempString);
                }
                line++;
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes each builder to folder/dimens.xml, replacing what was there; a missing folder makes
     * FileWriter fail, and that folder is skipped after the stack trace is printed.
     */
    public void writFile(){
        Set<String> keyset = builderMap.keySet();
        for (String key : keyset) {
            System.out.println(builderMap.get(key).toString());
            writeFile(key+"/dimens.xml",String.valueOf(builderMap.get(key)));
        }
    }

    /**
     * Copies the raw line into every output.
     */
    private void addStringBuild(String str) {
        Set<String> keyset = builderMap.keySet();
        for (String key : keyset) {
            builderMap.get(key).append(str).append("\n");
        }
    }

    /**
     * For each folder, appends start + value×factor + "px" + end; e.g. 12 at factor 1.5 gives
     * "18.0px".
     */
    private void addStringBuild(String start, float value, String end) {
        Set<String> keyset = doubleMap.keySet();
        for (String key : keyset) {
            if (builderMap.containsKey(key)) {
                double factor = doubleMap.get(key);
                builderMap.get(key).append(start).append(value * factor).append("px").append(end).append("\n");
            }
        }
    }
    /**
     * Same as above but divides, e.g. 12 at factor 1.5 gives "8.0px".
     */
    private void addStringLessBuild(String start, float value, String end) {
        Set<String> keyset = doubleMap.keySet();
        for (String key : keyset) {
            if (builderMap.containsKey(key)) {
                double factor = doubleMap.get(key);
                builderMap.get(key).append(start).append(value/factor).append("px").append(end).append("\n");
            }
        }
    }

    /**
     * Creates or truncates the file; closing flushes the buffered text, and if opening fails the
     * error is printed and nothing is written.
     */
    public void writeFile(String file, String text) {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            out.println(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (out != null) {
            out.close();
        }
    }

    /**
     * Must run from the project root because every path is relative to it.
     */
    public static void main(String[] args) {
        ValuesUtils utils = new ValuesUtils();

            //创建所有定义尺寸文件
            utils.creatAllFile();
            //获取values/dimens.xml中定义尺寸
            utils.getDimenValue();
            utils.writFile();

    }
}
