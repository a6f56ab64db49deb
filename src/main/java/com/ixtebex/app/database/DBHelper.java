/*
 * Keeps the app's local data in one SQLite database: cached post lists for several categories and
 * their featured lists, page JSON keyed by page id, recent and saved search keywords, and recently
 * viewed and saved jobs. Callers share one helper obtained through getInstance. Each insert method
 * copies model getters into a ContentValues row, each list method reads rows back by column
 * position into fresh model objects, and each delete method empties one table or removes matching
 * rows. Because reads go by position, the column order in onCreate and the indexes passed to
 * cursor.getString must change together.
 */
package com.ixtebex.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.ixtebex.app.global.Constants;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.model.PageModel;
import com.ixtebex.app.model.RecentlyViewedModel;
import com.ixtebex.app.model.SavedJobsModel;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or getWritableDatabase
 * call and runs onCreate or onUpgrade at that point. Each data method below fetches the database
 * that way on every call instead of holding its own handle, so the helper's cached connection is
 * what every method uses.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Holds the single helper handed out by getInstance; it stays null until the first call and
     * then lives as long as the process does.
     */
    private static DBHelper mInstance;
    /**
     * Name of the database file, read from Constants; pointing it at another name makes the helper
     * open a different file, which onCreate would then build from empty.
     */
    private static final String DATABASE_NAME = Constants.DATABASE_NAME;

    /**
     * Private, so instances come only from getInstance and the cached one is reused.
     */
    private DBHelper(Context context) {
        // Version 2 makes SQLiteOpenHelper call onCreate for a file with no schema and onUpgrade
        // when the stored version is lower; the null factory keeps the default cursor type.
        super(context, DATABASE_NAME, null, 2);
    }

    public static DBHelper getInstance(Context context) {
        // The first call builds the helper on the application context; every later call gets the
        // same helper, so the app keeps one connection to the file.
        if (mInstance == null) {
            mInstance = new DBHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * SQLiteOpenHelper runs this inside its own transaction when the file has no schema yet, so if
     * any CREATE statement throws, none of the sixteen tables is kept and the next open tries
     * again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The keyword sits at column index 1 after the autoincrement id at 0; the keyword list
        // reader depends on that position.
        String CREATE_TABLE_RECENT_SEARCHES = "CREATE TABLE Recent_Searches_eng" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "searched_keyword" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_RECENT_SEARCHES);
        // Positions here are id 0, title 1, icon_url 2, post_id 3, rId 4, total_rows 5, date 6,
        // last_date 7, and getRecentlyViewedJobs reads exactly those indexes, so a column inserted
        // in the middle would shift every later value into the wrong setter.
        String CREATE_TABLE_RECENTLY_JOBS = "CREATE TABLE TABLE_RecentlyViewedJobs" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "icon_url" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "last_date" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_RECENTLY_JOBS);
        // Same eight columns in the same order as the recently viewed table; getSavedJobs reads
        // indexes 1 to 7 from it.
        String CREATE_TABLE_SAVED_JOBS = "CREATE TABLE Saved_Jobs_eng" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "icon_url" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "last_date" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_SAVED_JOBS);
        // Same two-column shape as Recent_Searches_eng; getSavedKeyword reads the keyword at index
        // 1, and ifKeywordExist and removeSavedSearch match on searched_keyword.
        String CREATE_TABLE_SAVED_SEARCHES = "CREATE TABLE Saved_Searches_eng" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "searched_keyword" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_SAVED_SEARCHES);
        // Fourteen columns: id 0, title 1, job_contents 2, post_id 3, rId 4, total_rows 5, date 6,
        // publish_date 7, PostDetailId 8, icon_url 9, expiry_date 10, post_category 11,
        // compare_date 12, share_url 13. The post_category column is what pushes compare_date and
        // share_url one place later than in the news, exams and results tables.
        String CREATE_TABLE_GOVT_JOBS = "CREATE TABLE TABLE_GOVT_JOBS" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "icon_url" + " TEXT," + "expiry_date" + " TEXT," + "post_category" + " TEXT," + "compare_date" + " TEXT," + "share_url" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_GOVT_JOBS);
        String CREATE_TABLE_LATEST_VIEWED = "CREATE TABLE Latest_Viewed_eng" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "post_id" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_LATEST_VIEWED);
        // page_id is a plain INTEGER PRIMARY KEY with no AUTOINCREMENT, so the caller supplies the
        // id; it aliases the rowid, so a second row with the same page_id is rejected.
        String CREATE_TABLE_PAGE = "CREATE TABLE page_table_eng" + "(" + "page_id" + " INTEGER PRIMARY KEY," + "page_json" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_PAGE);
        // Thirteen columns; without post_category, compare_date lands at index 11 and share_url at
        // 12, which is what getNewsPosts reads.
        String CREATE_TABLE_NEWS = "CREATE TABLE TABLE_NEWS" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "icon_url" + " TEXT," + "expiry_date" + " TEXT," + "compare_date" + " TEXT," + "share_url" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_NEWS);
        // Same thirteen-column layout as TABLE_NEWS, read back with the same indexes by
        // getExamsPosts.
        String CREATE_TABLE_GOVT_EXAMS = "CREATE TABLE TABLE_GOVT_EXAMS" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "icon_url" + " TEXT," + "expiry_date" + " TEXT," + "compare_date" + " TEXT," + "share_url" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_GOVT_EXAMS);
        // Same thirteen-column layout as TABLE_NEWS; getResultsPosts reads compare_date at 11 and
        // share_url at 12.
        String CREATE_TABLE_RESULTS = "CREATE TABLE TABLE_RESULTS" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "icon_url" + " TEXT," + "expiry_date" + " TEXT," + "compare_date" + " TEXT," + "share_url" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_RESULTS);
        // Same fourteen-column layout as TABLE_GOVT_JOBS, including post_category at index 11, so
        // getAllUpdatesPosts uses the same indexes as getGovtJobs.
        String CREATE_TABLE_ALL_UPDATES = "CREATE TABLE TABLE_All_UPDATES" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "icon_url" + " TEXT," + "expiry_date" + " TEXT," + "post_category" + " TEXT," + "compare_date" + " TEXT," + "share_url" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_ALL_UPDATES);
        // Sixteen columns for featured posts: after PostDetailId at 8 come expiry_date 9,
        // post_location 10, post_qualification 11, post_vacancy 12, post_position 13,
        // bannerImageUrl 14, post_category 15. There is no icon_url, compare_date or share_url
        // here, so these rows read back with those fields unset.
        String CREATE_TABLE_FEATURE_JOBS = "CREATE TABLE featureJobs_eng" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "expiry_date" + " TEXT," + "post_location" + " TEXT," + "post_qualification" + " TEXT," + "post_vacancy" + " TEXT," + "post_position" + " TEXT," + "bannerImageUrl" + " TEXT," + "post_category" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_FEATURE_JOBS);
        // Same sixteen-column featured layout as featureJobs_eng, read back with the same indexes
        // by getFeatureAllUpdates.
        String CREATE_TABLE_FEATURE_All_UPDATES = "CREATE TABLE FeatureAllUpdates" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "expiry_date" + " TEXT," + "post_location" + " TEXT," + "post_qualification" + " TEXT," + "post_vacancy" + " TEXT," + "post_position" + " TEXT," + "bannerImageUrl" + " TEXT," + "post_category" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_FEATURE_All_UPDATES);
        // Same featured layout again; getFeatureExams relies on bannerImageUrl at 14 and
        // post_category at 15.
        String CREATE_TABLE_FEATURE_EXAMS = "CREATE TABLE FeatureExams" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId" + " TEXT," + "expiry_date" + " TEXT," + "post_location" + " TEXT," + "post_qualification" + " TEXT," + "post_vacancy" + " TEXT," + "post_position" + " TEXT," + "bannerImageUrl" + " TEXT," + "post_category" + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_FEATURE_EXAMS);
        // Same featured layout, split across lines; the column order still matches featureJobs_eng
        // exactly.
        String CREATE_TABLE_FEATURE_NEWS = "CREATE TABLE FeatureNews" + "(" + "id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                                           + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT," + "rId"
                                           + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date"
                                           + " TEXT," + "PostDetailId" + " TEXT," + "expiry_date" + " TEXT," + "post_location"
                                           + " TEXT," + "post_qualification" + " TEXT," + "post_vacancy" + " TEXT,"
                                           + "post_position" + " TEXT," + "bannerImageUrl" + " TEXT," + "post_category"
                                           + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_FEATURE_NEWS);
        // Same featured layout as the other feature tables, read back by getFeatureResults.
        String CREATE_TABLE_FEATURE_RESULTS = "CREATE TABLE FeatureResults" + "(" + "id"
               + " INTEGER PRIMARY KEY AUTOINCREMENT," + "title" + " TEXT," + "job_contents" + " TEXT," + "post_id" + " TEXT,"
               + "rId" + " TEXT," + "total_rows" + " TEXT," + "date" + " TEXT," + "publish_date" + " TEXT," + "PostDetailId"
               + " TEXT," + "expiry_date" + " TEXT," + "post_location" + " TEXT," + "post_qualification" + " TEXT,"
               + "post_vacancy" + " TEXT," + "post_position" + " TEXT," + "bannerImageUrl" + " TEXT," + "post_category"
               + " TEXT" + ")";
        db.execSQL(CREATE_TABLE_FEATURE_RESULTS);
    }

    /**
     * Called by SQLiteOpenHelper, inside its transaction, when the file's stored version is below
     * the version passed to the constructor.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only a file at version 1 is rebuilt: every table is dropped and recreated empty, so
        // saved jobs, saved searches and cached pages are all lost. For any other oldVersion the
        // method does nothing and the existing tables and rows stay as they are.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS Recent_Searches_eng");
            db.execSQL("DROP TABLE IF EXISTS TABLE_RecentlyViewedJobs");
            db.execSQL("DROP TABLE IF EXISTS Saved_Jobs_eng");
            db.execSQL("DROP TABLE IF EXISTS Saved_Searches_eng");
            db.execSQL("DROP TABLE IF EXISTS Latest_Viewed_eng");
            db.execSQL("DROP TABLE IF EXISTS TABLE_GOVT_JOBS");
            db.execSQL("DROP TABLE IF EXISTS TABLE_All_UPDATES");
            db.execSQL("DROP TABLE IF EXISTS TABLE_NEWS");
            db.execSQL("DROP TABLE IF EXISTS TABLE_RESULTS");
            db.execSQL("DROP TABLE IF EXISTS TABLE_GOVT_EXAMS");
            db.execSQL("DROP TABLE IF EXISTS page_table_eng");
            db.execSQL("DROP TABLE IF EXISTS featureJobs_eng");
            db.execSQL("DROP TABLE IF EXISTS FeatureAllUpdates");
            db.execSQL("DROP TABLE IF EXISTS FeatureExams");
            db.execSQL("DROP TABLE IF EXISTS FeatureResults");
            db.execSQL("DROP TABLE IF EXISTS FeatureNews");
            // Runs after the drops so the names are free; without the drops each CREATE TABLE
            // would fail because the table already exists.
            onCreate(db);
        }


    }

    /**
     * Stores one page's JSON under the caller's page id. Because page_id is the primary key,
     * inserting an id already present is rejected by SQLite; SQLiteDatabase.insert reports that by
     * returning -1 instead of throwing, and the older JSON stays in place.
     */
    public void insertPageJson(PageModel currentPage) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("page_id", currentPage.getPageId());
        values.put("page_json", currentPage.getPageJson());
        // Inserting Row
        db.insert("page_table_eng", null, values);
    }

    /**
     * Returns the stored JSON for one page, or null when no row has that id.
     */
    public String getPageJsonByID(String pageID) {
        String selectQuery = "SELECT * FROM page_table_eng WHERE page_id = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is bound as text, but when compared with the INTEGER page_id column SQLite
        // applies numeric affinity to it, so "5" matches a row stored with page_id 5.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pageID});
        if (cursor.moveToFirst()) {
            // Index 1 is page_json, since SELECT * returns page_id at 0.
            String pageJson = cursor.getString(1);
            // The cursor is closed on both branches before returning, so neither a hit nor a miss
            // leaves it open.
            cursor.close();
            return pageJson;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * A null where clause removes every row; since page_id is supplied by callers, the same ids
     * can be inserted again afterwards.
     */
    public void deletePageTableAllRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("page_table_eng", null, null);
    }

    /**
     * Each call adds a row with the next autoincrement id, so a newer keyword always gets a larger
     * id; getRecentlySearchedKeywords sorts on that id to list newest first.
     */
    public void addRecentlySearchedKeyword(String keyword) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("searched_keyword", keyword);
        // Nothing here checks for duplicates; checkIfKeywordIsNew is the lookup for this table.
        db.insert("Recent_Searches_eng", null, values);
    }

    /**
     * Copies seven fields into the recently viewed table; here the date column holds the publish
     * date, whereas the feed tables store publish seconds in their date column.
     */
    public void insertRecentlyViewedJobs(NewJobModel article) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", article.getPostTitle());
        values.put("icon_url", article.getPostIconUrl());
        values.put("post_id", article.getPostId());
        values.put("rId", article.getPostRowId());
        values.put("total_rows", article.getPostTotalRows());
        values.put("date", article.getPostPublishDate());
        values.put("last_date", article.getPostExpireDate());
        // Duplicate post_id values are accepted. ifRecentlyViewedJobExist is the lookup for this
        // table by post_id.
        db.insert("TABLE_RecentlyViewedJobs", null, values);
    }

    /**
     * Adds a job to the saved list with the same field mapping as insertRecentlyViewedJobs;
     * removeSavedJobs later deletes it by post_id.
     */
    public void saveJob(NewJobModel currentJob) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", currentJob.getPostTitle());
        values.put("icon_url", currentJob.getPostIconUrl());
        values.put("post_id", currentJob.getPostId());
        values.put("date", currentJob.getPostPublishDate());
        values.put("rId", currentJob.getPostRowId());
        values.put("total_rows", currentJob.getPostTotalRows());
        values.put("last_date", currentJob.getPostExpireDate());
        // The column layout matches TABLE_RecentlyViewedJobs. ifSavedJobExist checks this table for
        // an existing post_id.
        db.insert("Saved_Jobs_eng", null, values);
    }

    /**
     * Appends a keyword to the saved searches; ifKeywordExist and removeSavedSearch look rows up
     * by exact match on this column.
     */
    public void saveSearchedKeyword(String keyword) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("searched_keyword", keyword);
        db.insert("Saved_Searches_eng", null, values);
    }

    /**
     * The date column receives the publish seconds and publish_date the publish date; getGovtJobs
     * reads index 6 into setPostPublishSeconds and index 7 into setPostPublishDate, so the two
     * values round-trip to the same fields they came from.
     */
    public void insertGovtJobs(NewJobModel job) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", job.getPostTitle());
        values.put("job_contents", job.getPostDescription());
        values.put("post_id", job.getPostId());
        values.put("rId", job.getPostRowId());
        values.put("total_rows", job.getPostTotalRows());
        values.put("date", job.getPostPublishSeconds());
        values.put("PostDetailId", job.getPostDetailId());
        values.put("expiry_date", job.getPostExpireDate());
        values.put("icon_url", job.getPostIconUrl());
        values.put("publish_date", job.getPostPublishDate());
        values.put("post_category", job.getPostCategory());
        values.put("compare_date", job.getCompareDate());
        values.put("share_url", job.getShareUrl());
        db.insert("TABLE_GOVT_JOBS", null, values);

    }

    /**
     * Same field mapping as insertGovtJobs minus post_category, since TABLE_RESULTS has no such
     * column.
     */
    public void insertResultPosts(NewJobModel result) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", result.getPostTitle());
        values.put("job_contents", result.getPostDescription());
        values.put("post_id", result.getPostId());
        values.put("rId", result.getPostRowId());
        values.put("total_rows", result.getPostTotalRows());
        values.put("date", result.getPostPublishSeconds());
        values.put("PostDetailId", result.getPostDetailId());
        values.put("expiry_date", result.getPostExpireDate());
        values.put("icon_url", result.getPostIconUrl());
        values.put("publish_date", result.getPostPublishDate());
        values.put("compare_date", result.getCompareDate());
        values.put("share_url", result.getShareUrl());
        db.insert("TABLE_RESULTS", null, values);

    }

    /**
     * Same mapping as insertResultPosts, writing to TABLE_NEWS.
     */
    public void insertNewsPosts(NewJobModel news) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", news.getPostTitle());
        values.put("job_contents", news.getPostDescription());
        values.put("post_id", news.getPostId());
        values.put("rId", news.getPostRowId());
        values.put("total_rows", news.getPostTotalRows());
        values.put("date", news.getPostPublishSeconds());
        values.put("PostDetailId", news.getPostDetailId());
        values.put("expiry_date", news.getPostExpireDate());
        values.put("icon_url", news.getPostIconUrl());
        values.put("publish_date", news.getPostPublishDate());
        values.put("compare_date", news.getCompareDate());
        values.put("share_url", news.getShareUrl());
        db.insert("TABLE_NEWS", null, values);

    }

    /**
     * Same mapping as insertGovtJobs, including post_category, writing to TABLE_All_UPDATES.
     */
    public void insertAllUpdatesPost(NewJobModel update) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", update.getPostTitle());
        values.put("job_contents", update.getPostDescription());
        values.put("post_id", update.getPostId());
        values.put("rId", update.getPostRowId());
        values.put("total_rows", update.getPostTotalRows());
        values.put("date", update.getPostPublishSeconds());
        values.put("PostDetailId", update.getPostDetailId());
        values.put("expiry_date", update.getPostExpireDate());
        values.put("icon_url", update.getPostIconUrl());
        values.put("publish_date", update.getPostPublishDate());
        values.put("post_category", update.getPostCategory());
        values.put("compare_date", update.getCompareDate());
        values.put("share_url", update.getShareUrl());
        db.insert("TABLE_All_UPDATES", null, values);

    }

    /**
     * Same mapping as insertResultPosts, writing to TABLE_GOVT_EXAMS.
     */
    public void insertExamsPosts(NewJobModel exam) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", exam.getPostTitle());
        values.put("job_contents", exam.getPostDescription());
        values.put("post_id", exam.getPostId());
        values.put("rId", exam.getPostRowId());
        values.put("total_rows", exam.getPostTotalRows());
        values.put("date", exam.getPostPublishSeconds());
        values.put("PostDetailId", exam.getPostDetailId());
        values.put("expiry_date", exam.getPostExpireDate());
        values.put("icon_url", exam.getPostIconUrl());
        values.put("publish_date", exam.getPostPublishDate());
        values.put("compare_date", exam.getCompareDate());
        values.put("share_url", exam.getShareUrl());
        db.insert("TABLE_GOVT_EXAMS", null, values);

    }

    /**
     * Removes every row, but AUTOINCREMENT keeps its counter: with ids 1 to 3 deleted, the next
     * two inserts get ids 4 and 5, not 1 and 2. getMaxIndex reads that id column.
     */
    public void deleteGovtJobs() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TABLE_GOVT_JOBS", null, null);
    }

    /**
     * Empties TABLE_All_UPDATES; new rows keep counting ids above the deleted ones.
     */
    public void deleteAllUpdatesPost() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TABLE_All_UPDATES", null, null);
    }

    /**
     * Empties TABLE_RESULTS with a null where clause.
     */
    public void deleteResultsPosts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TABLE_RESULTS", null, null);
    }

    /**
     * Empties TABLE_GOVT_EXAMS with a null where clause.
     */
    public void deleteExamsPosts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TABLE_GOVT_EXAMS", null, null);
    }

    /**
     * Empties TABLE_NEWS with a null where clause.
     */
    public void deleteNewsPosts() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("TABLE_NEWS", null, null);
    }

    /**
     * Copies fifteen fields into the featured jobs table; the model's icon URL, compare date and
     * share URL are not written because the feature tables have no columns for them.
     */
    public void insertFeatureJobs(NewJobModel feature) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", feature.getPostTitle());
        values.put("job_contents", feature.getPostDescription());
        values.put("post_id", feature.getPostId());
        values.put("rId", feature.getPostRowId());
        values.put("total_rows", feature.getPostTotalRows());
        values.put("date", feature.getPostPublishSeconds());
        values.put("PostDetailId", feature.getPostDetailId());
        values.put("expiry_date", feature.getPostExpireDate());
        values.put("publish_date", feature.getPostPublishDate());
        values.put("post_location", feature.getPostLocation());
        values.put("post_qualification", feature.getPostQualification());
        values.put("post_vacancy", feature.getPostVacancy());
        values.put("post_position", feature.getPostPosition());
        values.put("bannerImageUrl", feature.getBannerImageUrl());
        values.put("post_category", feature.getPostCategory());
        db.insert("featureJobs_eng", null, values);
    }

    /**
     * Same fifteen-field mapping as insertFeatureJobs, writing to FeatureAllUpdates.
     */
    public void insertFeatureAllUpdates(NewJobModel feature) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", feature.getPostTitle());
        values.put("job_contents", feature.getPostDescription());
        values.put("post_id", feature.getPostId());
        values.put("rId", feature.getPostRowId());
        values.put("total_rows", feature.getPostTotalRows());
        values.put("date", feature.getPostPublishSeconds());
        values.put("PostDetailId", feature.getPostDetailId());
        values.put("expiry_date", feature.getPostExpireDate());
        values.put("publish_date", feature.getPostPublishDate());
        values.put("post_location", feature.getPostLocation());
        values.put("post_qualification", feature.getPostQualification());
        values.put("post_vacancy", feature.getPostVacancy());
        values.put("post_position", feature.getPostPosition());
        values.put("bannerImageUrl", feature.getBannerImageUrl());
        values.put("post_category", feature.getPostCategory());
        db.insert("FeatureAllUpdates", null, values);
    }

    /**
     * Same fifteen-field mapping as insertFeatureJobs, writing to FeatureExams.
     */
    public void insertFeatureExams(NewJobModel feature) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", feature.getPostTitle());
        values.put("job_contents", feature.getPostDescription());
        values.put("post_id", feature.getPostId());
        values.put("rId", feature.getPostRowId());
        values.put("total_rows", feature.getPostTotalRows());
        values.put("date", feature.getPostPublishSeconds());
        values.put("PostDetailId", feature.getPostDetailId());
        values.put("expiry_date", feature.getPostExpireDate());
        values.put("publish_date", feature.getPostPublishDate());
        values.put("post_location", feature.getPostLocation());
        values.put("post_qualification", feature.getPostQualification());
        values.put("post_vacancy", feature.getPostVacancy());
        values.put("post_position", feature.getPostPosition());
        values.put("bannerImageUrl", feature.getBannerImageUrl());
        values.put("post_category", feature.getPostCategory());
        db.insert("FeatureExams", null, values);
    }

    /**
     * Same fifteen-field mapping as insertFeatureJobs, writing to FeatureResults.
     */
    public void insertFeatureResults(NewJobModel feature) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", feature.getPostTitle());
        values.put("job_contents", feature.getPostDescription());
        values.put("post_id", feature.getPostId());
        values.put("rId", feature.getPostRowId());
        values.put("total_rows", feature.getPostTotalRows());
        values.put("date", feature.getPostPublishSeconds());
        values.put("PostDetailId", feature.getPostDetailId());
        values.put("expiry_date", feature.getPostExpireDate());
        values.put("publish_date", feature.getPostPublishDate());
        values.put("post_location", feature.getPostLocation());
        values.put("post_qualification", feature.getPostQualification());
        values.put("post_vacancy", feature.getPostVacancy());
        values.put("post_position", feature.getPostPosition());
        values.put("bannerImageUrl", feature.getBannerImageUrl());
        values.put("post_category", feature.getPostCategory());
        db.insert("FeatureResults", null, values);
    }

    /**
     * Same fifteen-field mapping as insertFeatureJobs, writing to FeatureNews.
     */
    public void insertFeatureNews(NewJobModel feature) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("title", feature.getPostTitle());
        values.put("job_contents", feature.getPostDescription());
        values.put("post_id", feature.getPostId());
        values.put("rId", feature.getPostRowId());
        values.put("total_rows", feature.getPostTotalRows());
        values.put("date", feature.getPostPublishSeconds());
        values.put("PostDetailId", feature.getPostDetailId());
        values.put("expiry_date", feature.getPostExpireDate());
        values.put("publish_date", feature.getPostPublishDate());
        values.put("post_location", feature.getPostLocation());
        values.put("post_qualification", feature.getPostQualification());
        values.put("post_vacancy", feature.getPostVacancy());
        values.put("post_position", feature.getPostPosition());
        values.put("bannerImageUrl", feature.getBannerImageUrl());
        values.put("post_category", feature.getPostCategory());
        db.insert("FeatureNews", null, values);
    }

    /**
     * Returns every recent keyword, newest first: after adding "a" then "b" they hold ids 1 and 2,
     * and the descending id order yields ["b", "a"]. Repeated keywords appear once per stored row.
     */
    public List<String> getRecentlySearchedKeywords() {
        List<String> list = new ArrayList<>();
        String select_query = "SELECT * FROM Recent_Searches_eng ORDER BY " + "(id)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(select_query, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // moveToFirst is false on an empty table, so the loop is skipped and an empty list
            // comes back; the do-while reads the first row before moveToNext advances.
            do {
                // Index 1 is searched_keyword, after the id at 0.
                list.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Builds one RecentlyViewedModel per row. The query has no ORDER BY, so SQL itself promises no
     * particular order for the list.
     */
    public List<RecentlyViewedModel> getRecentlyViewedJobs() {
        List<RecentlyViewedModel> list = new ArrayList<>();
        // Select All Query
        String select_query = "SELECT * FROM TABLE_RecentlyViewedJobs";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(select_query, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                RecentlyViewedModel model = new RecentlyViewedModel();
                // Indexes 1 to 7 follow the column order set in onCreate for this table; index 0,
                // the id, is never read.
                model.setTitleJob(cursor.getString(1));
                model.setOrgLogo(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setRow_id(cursor.getString(4));
                model.setTotal_rows(cursor.getString(5));
                model.setDate(cursor.getString(6));
                model.setEx_date(cursor.getString(7));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns every saved keyword; with no ORDER BY, SQL promises no particular order, and an
     * empty table gives an empty list.
     */
    public List<String> getSavedKeyword() {
        List<String> list = new ArrayList<>();
        // Select All Query
        String select_query = "SELECT * FROM Saved_Searches_eng";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(select_query, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Builds one SavedJobsModel per saved row, reading the same positions as getRecentlyViewedJobs
     * because both tables share one layout.
     */
    public List<SavedJobsModel> getSavedJobs() {
        List<SavedJobsModel> list = new ArrayList<>();
        // Select All Query
        String select_query = "SELECT * FROM Saved_Jobs_eng";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(select_query, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                SavedJobsModel model = new SavedJobsModel();
                model.setTitleJob(cursor.getString(1));
                model.setOrgLogo(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setRowId(cursor.getString(4));
                model.setTotalRows(cursor.getString(5));
                model.setDate(cursor.getString(6));
                model.setLast_date(cursor.getString(7));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Rebuilds NewJobModel objects from TABLE_GOVT_JOBS, reading post_category at 11, compare_date
     * at 12 and share_url at 13.
     */
    public List<NewJobModel> getGovtJobs() {
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM TABLE_GOVT_JOBS " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostIconUrl(cursor.getString(9));
                model.setPostExpireDate(cursor.getString(10));
                model.setPostCategory(cursor.getString(11));
                model.setCompareDate(cursor.getString(12));
                model.setShareUrl(cursor.getString(13));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    // Getting ResultPOSTS
    public List<NewJobModel> getResultsPosts() {

        // Same read as getGovtJobs but for the thirteen-column layout, so compare_date comes from
        // 11 and share_url from 12 and no category is set.
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM TABLE_RESULTS " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostIconUrl(cursor.getString(9));
                model.setPostExpireDate(cursor.getString(10));
                model.setCompareDate(cursor.getString(11));
                model.setShareUrl(cursor.getString(12));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;

    }

    // Getting Exams Posts
    public List<NewJobModel> getExamsPosts() {

        // Same thirteen-column read as getResultsPosts, sorted by the text value of PostDetailId,
        // highest first.
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM TABLE_GOVT_EXAMS " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostIconUrl(cursor.getString(9));
                model.setPostExpireDate(cursor.getString(10));
                model.setCompareDate(cursor.getString(11));
                model.setShareUrl(cursor.getString(12));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;

    }

    // Getting All Updates Posts
    public List<NewJobModel> getAllUpdatesPosts() {

        // Uses the fourteen-column layout, the same indexes as getGovtJobs, so post_category is
        // filled from index 11.
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM TABLE_All_UPDATES " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostIconUrl(cursor.getString(9));
                model.setPostExpireDate(cursor.getString(10));
                model.setPostCategory(cursor.getString(11));
                model.setCompareDate(cursor.getString(12));
                model.setShareUrl(cursor.getString(13));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;

    }

    // Getting NewsPosts
    public List<NewJobModel> getNewsPosts() {

        // Same thirteen-column read as getResultsPosts, from TABLE_NEWS; an empty table returns an
        // empty list.
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM TABLE_NEWS " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostIconUrl(cursor.getString(9));
                model.setPostExpireDate(cursor.getString(10));
                model.setCompareDate(cursor.getString(11));
                model.setShareUrl(cursor.getString(12));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Reads the sixteen-column featured layout: expiry date from 9, location 10, qualification 11,
     * vacancy 12, position 13, banner URL 14, category 15. Icon URL, compare date and share URL
     * stay unset on these models.
     */
    public List<NewJobModel> getFeatureJobs() {
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM featureJobs_eng " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostExpireDate(cursor.getString(9));
                model.setPostLocation(cursor.getString(10));
                model.setPostQualification(cursor.getString(11));
                model.setPostVacancy(cursor.getString(12));
                model.setPostPosition(cursor.getString(13));
                model.setBannerImageUrl(cursor.getString(14));
                model.setPostCategory(cursor.getString(15));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same featured read as getFeatureJobs, from FeatureResults, sorted by PostDetailId as text in
     * descending order.
     */
    public List<NewJobModel> getFeatureResults() {
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM FeatureResults " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostExpireDate(cursor.getString(9));
                model.setPostLocation(cursor.getString(10));
                model.setPostQualification(cursor.getString(11));
                model.setPostVacancy(cursor.getString(12));
                model.setPostPosition(cursor.getString(13));
                model.setBannerImageUrl(cursor.getString(14));
                model.setPostCategory(cursor.getString(15));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same featured read as getFeatureJobs, from FeatureExams.
     */
    public List<NewJobModel> getFeatureExams() {
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM FeatureExams " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostExpireDate(cursor.getString(9));
                model.setPostLocation(cursor.getString(10));
                model.setPostQualification(cursor.getString(11));
                model.setPostVacancy(cursor.getString(12));
                model.setPostPosition(cursor.getString(13));
                model.setBannerImageUrl(cursor.getString(14));
                model.setPostCategory(cursor.getString(15));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same featured read as getFeatureJobs, from FeatureNews.
     */
    public List<NewJobModel> getFeatureNews() {
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM FeatureNews " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostExpireDate(cursor.getString(9));
                model.setPostLocation(cursor.getString(10));
                model.setPostQualification(cursor.getString(11));
                model.setPostVacancy(cursor.getString(12));
                model.setPostPosition(cursor.getString(13));
                model.setBannerImageUrl(cursor.getString(14));
                model.setPostCategory(cursor.getString(15));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same featured read as getFeatureJobs, from FeatureAllUpdates.
     */
    public List<NewJobModel> getFeatureAllUpdates() {
        List<NewJobModel> list = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM FeatureAllUpdates " + "ORDER BY " + "(PostDetailId)" + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewJobModel model = new NewJobModel();
                model.setPostTitle(cursor.getString(1));
                model.setPostDescription(cursor.getString(2));
                model.setPostId(cursor.getString(3));
                model.setPostRowId(cursor.getString(4));
                model.setPostTotalRows(cursor.getString(5));
                model.setPostPublishSeconds(cursor.getString(6));
                model.setPostPublishDate(cursor.getString(7));
                model.setPostDetailId(cursor.getString(8));
                model.setPostExpireDate(cursor.getString(9));
                model.setPostLocation(cursor.getString(10));
                model.setPostQualification(cursor.getString(11));
                model.setPostVacancy(cursor.getString(12));
                model.setPostPosition(cursor.getString(13));
                model.setBannerImageUrl(cursor.getString(14));
                model.setPostCategory(cursor.getString(15));
                list.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns true when no recent-search row matches, false otherwise; it never returns null. The
     * = comparison uses SQLite's default binary collation, so "Clerk" and "clerk" count as
     * different keywords.
     */
    public Boolean checkIfKeywordIsNew(String keyword) {
        String selectQuery = "SELECT * FROM Recent_Searches_eng WHERE searched_keyword = ? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{keyword});
        // getCount walks the whole result to count it, so the answer reflects every matching row,
        // duplicates included.
        int count = cursor.getCount();
        cursor.close();
        return count <= 0;
    }

    /**
     * Opposite sense to checkIfKeywordIsNew: true when the saved searches already hold this exact
     * keyword, compared case-sensitively.
     */
    public Boolean ifKeywordExist(String keyword) {
        String selectQuery = "SELECT * FROM Saved_Searches_eng WHERE searched_keyword =? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{keyword});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * True when at least one recently viewed row has this post_id; since duplicates are allowed
     * there, a count of two still gives true.
     */
    public Boolean ifRecentlyViewedJobExist(String postId) {
        String selectQuery = "SELECT * FROM TABLE_RecentlyViewedJobs WHERE post_id =? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{postId});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * True when the saved jobs table has any row with this post_id, checked by exact string match.
     */
    public Boolean ifSavedJobExist(String postId) {
        String selectQuery = "SELECT * FROM Saved_Jobs_eng WHERE post_id =? ";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{postId});
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * Deletes every saved-search row whose keyword matches exactly, so duplicates go together; a
     * keyword with no match changes nothing.
     */
    public void removeSavedSearch(String keyword) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Saved_Searches_eng", "searched_keyword" + " = ? ", new String[]{keyword});
    }

    /**
     * Deletes every saved-job row with this post_id, so a job saved twice is removed in one call.
     */
    public void removeSavedJobs(String postId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Saved_Jobs_eng", "post_id" + " = ? ", new String[]{postId});
    }

    /**
     * Empties featureJobs_eng; like the other feature tables, its autoincrement ids keep counting
     * after the delete.
     */
    public void deleteFeatureJobAllRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("featureJobs_eng", null, null);
    }

    /**
     * Empties FeatureResults with a null where clause.
     */
    public void deleteFeatureResultsAllRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("FeatureResults", null, null);
    }

    /**
     * Empties FeatureExams with a null where clause.
     */
    public void deleteFeatureExamsAllRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("FeatureExams", null, null);
    }

    /**
     * Empties FeatureNews with a null where clause.
     */
    public void deleteFeatureNewsAllRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("FeatureNews", null, null);
    }

    /**
     * Empties FeatureAllUpdates with a null where clause.
     */
    public void deleteFeatureAllUpdatesAllRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("FeatureAllUpdates", null, null);
    }

    /**
     * Returns the largest autoincrement id now stored in TABLE_GOVT_JOBS. After deleteGovtJobs the
     * table is empty, so the answer drops to 0 even though the next insert continues from the old
     * counter.
     */
    public int getMaxIndex() {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT MAX(id ) FROM TABLE_GOVT_JOBS";
        SQLiteStatement statement = db.compileStatement(sql);
        // MAX over an empty table still returns one row holding NULL, which simpleQueryForLong
        // reads as 0.
        long maxIndex = statement.simpleQueryForLong();
        statement.close();
        // The long from SQLite is narrowed to int for callers; ids in the normal range keep their
        // value unchanged.
        return (int) maxIndex;
    }
}
