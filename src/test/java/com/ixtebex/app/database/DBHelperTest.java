/*
 * Exercises DBHelper against an empty database under Robolectric, covering saved jobs, saved
 * searches and recent searches through the helper's own save, lookup and remove calls. A small
 * factory fills NewJobModel with an id, title, icon URL and dates, and the tests read back both
 * contents and order. The last test checks that the field's helper is the same object that
 * DBHelper.getInstance returns, so all callers share one database.
 */
package com.ixtebex.app.database;

import com.ixtebex.app.AppHost;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.model.SavedJobsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /**
     * The same object getInstance hands out (see everyCallerSharesOneHelper), obtained already
     * emptied so each test starts with no rows.
     */
    private final DBHelper db = AppHost.emptyDatabase();

    private static NewJobModel job(String id, String title) {
        NewJobModel job = new NewJobModel();
        job.setPostId(id);
        job.setPostTitle(title);
        job.setPostIconUrl("http://127.0.0.1/img/" + id + ".png");
        job.setPostPublishDate("2026-12-01 10:00:00");
        job.setPostExpireDate("2026-12-31");
        return job;
    }

    @Test
    public void savesAndRemovesJobs() {
        db.saveJob(job("11", "Clerk posts"));
        db.saveJob(job("12", "Teacher posts"));
        assertTrue(db.ifSavedJobExist("11"));

        List<SavedJobsModel> saved = db.getSavedJobs();
        assertEquals(2, saved.size());
        // The first saved job comes back first, and the expire date set on the model is read back
        // through getLast_date.
        assertEquals("Clerk posts", saved.get(0).getTitleJob());
        assertEquals("2026-12-31", saved.get(0).getLast_date());

        db.removeSavedJobs("11");
        assertFalse(db.ifSavedJobExist("11"));
        assertEquals(1, db.getSavedJobs().size());
        assertEquals("12", db.getSavedJobs().get(0).getPostId());
    }

    @Test
    public void savesAndRemovesSearches() {
        db.saveSearchedKeyword("1^bank");
        assertTrue(db.ifKeywordExist("1^bank"));
        // Keyword lookups are case-sensitive: "1^Bank" does not match the stored "1^bank".
        assertFalse(db.ifKeywordExist("1^Bank"));

        db.removeSavedSearch("1^bank");
        assertFalse(db.ifKeywordExist("1^bank"));
        assertTrue(db.getSavedKeyword().isEmpty());
    }

    @Test
    public void recentSearchesComeNewestFirstAndAreLookedUp() {
        // A keyword counts as new only before addRecentlySearchedKeyword has stored it.
        assertTrue(db.checkIfKeywordIsNew("0^clerk"));
        db.addRecentlySearchedKeyword("0^clerk");
        db.addRecentlySearchedKeyword("2^exam");
        assertFalse(db.checkIfKeywordIsNew("0^clerk"));
        // Recent searches come back newest first, so the later "2^exam" is at index 0.
        assertEquals("2^exam", db.getRecentlySearchedKeywords().get(0));
    }

    @Test
    public void everyCallerSharesOneHelper() {
        assertSame(db, DBHelper.getInstance(RuntimeEnvironment.getApplication()));
    }
}
