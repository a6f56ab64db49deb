/*
 * Pairs a page number, held as a string, with a boxed checked flag, so getChecked returns null
 * until it is set.
 */
package com.ixtebex.app.model;

public class RowModel {
    String pageNo;
    Boolean checked;

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
