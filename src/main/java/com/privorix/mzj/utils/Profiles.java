package com.privorix.mzj.utils;

/**
 * 配置常量
 */
public class Profiles {
    /** Server host that StringUtils.getAllUrl puts in front of server paths. */
    public static final String mzjurl = "http://api.example";
    /** Cache lifetime in ms for MSqlDataBase.queryTestData: 10 minutes. */
    public static final long dataTime = 10 * 60 * 1000L;
    /** Least ms between two LoaderServer prefetch runs: 10 minutes. */
    public static final long HtmlTime = 10 * 60 * 1000L;
    /** Init page loaded with the raw token appended. */
    public static final String webInitUrl = mzjurl + "/app/index/init.html?token=";
    /** Default label of the activity-type filter (type "0"). */
    public static final String acttype = "全部类型";
    /** Default label of the town filter (tid "0"). */
    public static final String citytitle = "全部镇";
    /** Default label of the type filter (tyid "0"). */
    public static final String typesearch = "全部类型";
}
