/*
 * Pairs a page id with a page body string; both are stored and returned exactly as given and are
 * null by default.
 */
package com.ixtebex.app.model;

public class PageModel {
    String pageId,pageJson;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getPageJson() {
        return pageJson;
    }

    public void setPageJson(String pageJson) {
        this.pageJson = pageJson;
    }
}
