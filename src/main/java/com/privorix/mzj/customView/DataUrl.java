/*
 * Holds what is needed to open one web page: a page path, a data endpoint path, a script entry
 * name, a result type and a title, plus separate parameter maps for the page request and the data
 * request. The four-argument constructor fills the two paths, the script name and the type; the
 * title and both maps are set afterwards through their setters.
 */
package com.privorix.mzj.customView;

import java.util.Map;

public class DataUrl{
    private String dataUrl;
    private String htmlUrl;
    private String jsname;
    private String title;//标题
    private String type;
    private Map<String, String> datamap;
    private Map<String, String> htmlmap;

    public DataUrl() {
    }

    public DataUrl(String htmlUrl, String dataUrl, String jsname, String type) {
        this.htmlUrl = htmlUrl;
        this.dataUrl = dataUrl;
        this.jsname = jsname;
        this.type = type;
    }
    public String getHtmlUrl() {
        return htmlUrl;
    }

    /**
     * The setters for the page path, data path and script name return this so calls can be
     * chained, while the other setters return nothing.
     */
    public DataUrl setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
        return this;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public DataUrl setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
        return this;
    }

    public String getJsname() {
        return jsname;
    }

    public DataUrl setJsname(String jsname) {
        this.jsname = jsname;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Map<String, String> getDatamap() {
        return datamap;
    }

    public void setDatamap(Map<String, String> datamap) {
        this.datamap = datamap;
    }

    public Map<String, String> getHtmlmap() {
        return htmlmap;
    }

    public void setHtmlmap(Map<String, String> htmlmap) {
        this.htmlmap = htmlmap;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
