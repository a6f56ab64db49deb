package com.ixtebex.app.model;

/**
 * Plain holder for a recently viewed job. setTitleJob and getTitleJob use the field title.
 * Every value is a string, and no setter checks or converts its input.
 */
public class RecentlyViewedModel {
    String total_rows;
    String row_id;

    public void setEx_date(String ex_date) {
        this.ex_date = ex_date;
    }

    public void setRow_id(String row_id) {
        this.row_id = row_id;
    }

    public void setTotal_rows(String total_rows) {
        this.total_rows = total_rows;
    }

    String title;
    String date;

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

    String postId;
    String ex_date;

    public String getTitleJob() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getEx_date() {
        return ex_date;
    }

    public String getPostId() {
        return postId;
    }
    public String getRow_id() {
        return row_id;
    }
    public String getTotal_rows() {
        return total_rows;
    }
}
