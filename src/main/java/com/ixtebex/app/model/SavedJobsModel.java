/*
 * Holds one saved job as plain strings: title, posting and last dates, logo, post id, row id and
 * total rows. Each is null until set and stored without checks. The title and total-rows accessors
 * read and write the fields title and total_rows, whose names differ from the method names.
 */
package com.ixtebex.app.model;

public class SavedJobsModel {
    String total_rows;

    public void setLast_date(String last_date) {
        this.last_date = last_date;
    }

    String last_date;

    public String getOrgLogo() {
        return orgLogo;
    }

    public void setOrgLogo(String orgLogo) {
        this.orgLogo = orgLogo;
    }

    String orgLogo;

    public void setTitleJob(String title) {
        this.title = title;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    public void setTotalRows(String totalRows) {
        this.total_rows = totalRows;
    }

    String title, date;

    public String getTitleJob() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getPostId() {
        return postId;
    }

    public String getRowId() {
        return rowId;
    }

    public String getTotalRows() {
        return total_rows;
    }

    public String getLast_date() {
        return last_date;
    }

    String postId, rowId;

}
