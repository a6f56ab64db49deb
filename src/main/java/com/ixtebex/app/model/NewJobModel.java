/*
 * Carries one job posting between components as a Parcelable: twenty string fields such as title,
 * dates, location and URLs, plus two boolean flags. writeToParcel flattens the fields in a fixed
 * order, and the private Parcel constructor, reached through CREATOR, reads them back in that same
 * order, so the two lists together form one format. Most fields have plain getters and setters
 * that store values as given, with no parsing or checks.
 */
package com.ixtebex.app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NewJobModel implements Parcelable {
    /**
     * Dates, counts and seconds are all held as strings; no numeric or date conversion happens in
     * this class.
     */
    String postIconUrl, postId, postTitle, postDescription, postPublishDate, postRowId,
            postExpireDate, postTotalRows, postPublishSeconds,postDetailId,
            postQualification,postLocation,postPosition,postVacancy;
    String postIsExpired;
    String compareDate;
    /**
     * Travel through the parcel as the text "true" or "false".
     */
    boolean isFresher,isWalkin;
    String payScale,shareUrl,bannerImageUrl;
    String postCategory;

    /**
     * Leaves every string field null and both flags false until they are set.
     */
    public NewJobModel() {
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Only a getter exists for payScale; the value arrives through the parcel or through direct
     * field access from the same package.
     */
    public String getPayScale() {
        return payScale;
    }

    public String getBannerImageUrl() {
        return bannerImageUrl;
    }

    public void setBannerImageUrl(String bannerImageUrl) {
        this.bannerImageUrl = bannerImageUrl;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding, removing or moving a field on one
     * side only shifts every later value into the wrong field, so both sides must change together.
     */
    private NewJobModel(Parcel in) {
        postCategory=in.readString();
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, null
        // included, gives false.
        isFresher=Boolean.valueOf(in.readString());
        isWalkin=Boolean.valueOf(in.readString());
        postIconUrl = in.readString();
        postId = in.readString();
        postTitle = in.readString();
        postDescription = in.readString();
        postPublishDate = in.readString();
        postRowId = in.readString();
        postExpireDate = in.readString();
        postTotalRows = in.readString();
        postPublishSeconds = in.readString();
        postDetailId = in.readString();
        postQualification = in.readString();
        postLocation = in.readString();
        postPosition = in.readString();
        postVacancy = in.readString();
        postIsExpired = in.readString();
        compareDate = in.readString();
        payScale = in.readString();
        shareUrl=in.readString();
        bannerImageUrl=in.readString();

    }

    public String getCompareDate() {
        return compareDate;
    }

    public void setCompareDate(String compareDate) {
        this.compareDate = compareDate;
    }

    public String getPostCategory() {
        return postCategory;
    }

    public void setPostCategory(String postCategory) {
        this.postCategory = postCategory;
    }

    public String getPostIsExpired() {
        return postIsExpired;
    }

    public void setPostIsExpired(String postIsExpired) {
        this.postIsExpired = postIsExpired;
    }

    public String getPostVacancy() {
        return postVacancy;
    }

    public void setPostVacancy(String postVacancy) {
        this.postVacancy = postVacancy;
    }

    public String getPostPosition() {
        return postPosition;
    }

    public void setPostPosition(String postPosition) {
        this.postPosition = postPosition;
    }

    public String getPostLocation() {
        return postLocation;
    }

    public void setPostLocation(String postLocation) {
        this.postLocation = postLocation;
    }

    public String getPostQualification() {
        return postQualification;
    }

    public void setPostQualification(String postQualification) {
        this.postQualification = postQualification;
    }

    public String getPostDetailId() {
        return postDetailId;
    }

    public void setPostDetailId(String postDetailId) {
        this.postDetailId = postDetailId;
    }

    public String getPostPublishSeconds() {
        return postPublishSeconds;
    }

    public void setPostPublishSeconds(String postPublishSeconds) {
        this.postPublishSeconds = postPublishSeconds;
    }

    public String getPostIconUrl() {
        return postIconUrl;
    }

    public void setPostIconUrl(String postIconUrl) {
        this.postIconUrl = postIconUrl;
    }

    public String getPostTotalRows() {
        return postTotalRows;
    }

    public void setPostTotalRows(String postTotalRows) {
        this.postTotalRows = postTotalRows;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public String getPostPublishDate() {
        return postPublishDate;
    }

    public void setPostPublishDate(String postPublishDate) {
        this.postPublishDate = postPublishDate;
    }

    public String getPostRowId() {
        return postRowId;
    }

    public void setPostRowId(String postRowId) {
        this.postRowId = postRowId;
    }

    public String getPostExpireDate() {
        return postExpireDate;
    }

    public void setPostExpireDate(String postExpireDate) {
        this.postExpireDate = postExpireDate;
    }

    /**
     * Parcelable requires this static field. The framework calls createFromParcel to rebuild an
     * instance and newArray to make a typed array of nulls.
     */
    public static final Creator<NewJobModel> CREATOR = new Creator<NewJobModel>() {
        @Override
        public NewJobModel createFromParcel(Parcel in) {
            return new NewJobModel(in);
        }

        @Override
        public NewJobModel[] newArray(int size) {
            return new NewJobModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public String toString() {
        // Joins icon URL, id and title with no separator between them, then the remaining values
        // with commas. Category, the two flags, the expired flag and compareDate are left out, and
        // a null field appears as the text null.
        return "{" + postIconUrl + postId + postTitle + "," + postDescription + "," + postPublishDate + "," + postRowId + "," + postExpireDate + "," + postTotalRows + "," + postPublishSeconds + "," + postDetailId + "," + postQualification + "," + postLocation + "," + postPosition + "," + postVacancy+ ","+payScale+ ","+shareUrl+ ","+bannerImageUrl + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Category and the two flags go first, the flags as text, then the post fields, ending
        // with payScale, shareUrl and bannerImageUrl. This order is the format the Parcel
        // constructor depends on.
        dest.writeString(postCategory);
        dest.writeString(String.valueOf(isFresher));
        dest.writeString(String.valueOf(isWalkin));
        dest.writeString(postIconUrl);
        dest.writeString(postId);
        dest.writeString(postTitle);
        dest.writeString(postDescription);
        dest.writeString(postPublishDate);
        dest.writeString(postRowId);
        dest.writeString(postExpireDate);
        dest.writeString(postTotalRows);
        dest.writeString(postPublishSeconds);
        dest.writeString(postDetailId);
        dest.writeString(postQualification);
        dest.writeString(postLocation);
        dest.writeString(postPosition);
        dest.writeString(postVacancy);
        dest.writeString(postIsExpired);
        dest.writeString(compareDate);
        dest.writeString(payScale);
        dest.writeString(shareUrl);
        dest.writeString(bannerImageUrl);

    }
}
