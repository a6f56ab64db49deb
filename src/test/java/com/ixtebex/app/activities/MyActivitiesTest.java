/*
 * Robolectric tests for the screen opened from the drawer's my-activities entry, whose Saved and
 * Recent tabs run as child activities. The shadows let the real TabHost and TabActivity code run.
 * A LocalActivityManager shadow builds each tab's activity once per id and keeps it, so the
 * instance a test fetches is the one the tab shows. Each test writes rows through DBHelper, opens
 * the screen, then checks the adapters, the visibility of views and the intents the screens start.
 */
package com.ixtebex.app.activities;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixtebex.app.AppHost;
import com.ixtebex.app.R;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.server.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My activities, opened from the drawer: the Saved and Recent tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MyActivitiesTest.FrameworkTabActivity.class, MyActivitiesTest.FrameworkTabHost.class,
        MyActivitiesTest.FrameworkTabSpec.class, MyActivitiesTest.TabActivities.class})
public class MyActivitiesTest {

    /** Robolectric's own tab shadows start no tab activity: these let the framework's tabs run. */
    @Implements(TabActivity.class)
    public static class FrameworkTabActivity extends ShadowActivityGroup {
    }

    // With no @Implementation methods, these shadows leave every TabHost and TabSpec call to the
    // framework's own code.
    @Implements(TabHost.class)
    public static class FrameworkTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class FrameworkTabSpec {
    }

    /** Robolectric can't launch a LocalActivityManager's activities: this starts them as it does. */
    @Implements(LocalActivityManager.class)
    public static class TabActivities {
        /**
         * Keyed by tab id, it holds the activity first built for each id, so later tab switches
         * reuse it and a test's reference stays valid.
         */
        private final Map<String, Activity> started = new HashMap<>();

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            if (!started.containsKey(id)) {
                // The intent must name an explicit component, and asSubclass throws
                // ClassCastException for a class that is not an Activity.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // The full create, start, postCreate, resume sequence lets the tab load its list
                // as a shown activity would. A later call with the same id returns the kept
                // window, whatever intent it carries.
                started.put(id, Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get());
            }
            return started.get(id).getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            // Returns null for an id that was never started.
            return started.get(id);
        }
    }

    private LocalApiServer server;
    // Uses the application's shared helper, so rows written here are the ones the screens read.
    private final DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        // A fresh server runs for each test, and tearDown stops it.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Only the id and title vary, and the dates are fixed.
    private static NewJobModel job(String id, String title) {
        NewJobModel job = new NewJobModel();
        job.setPostId(id);
        job.setPostTitle(title);
        job.setPostPublishDate("01 Dec 2026");
        job.setPostExpireDate("31-12-2026");
        return job;
    }

    private MyActivities open() {
        Intent intent = ScreensTest.fromDrawer(ScreensTest.home(), R.id.my_activities);
        // setup() takes the activity through create, start and resume, which makes the TabHost
        // start its tabs through the shadow above.
        return Robolectric.buildActivity(MyActivities.class, intent).setup().get();
    }

    /** Taps the list at the middle of its child, as a finger would; what it starts is returned. */
    private static Intent tap(ListView list, int child) {
        // Idling first lets the list lay out its children, so getChildAt and the view bounds are
        // real.
        shadowOf(Looper.getMainLooper()).idle();
        View view = list.getChildAt(child);
        // For example, a child at left 0, width 480, top 200 and height 100 gives x 240 and y 250.
        float x = view.getLeft() + view.getWidth() / 2f, y = view.getTop() + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well under the long-press delay, so the list
        // sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list posts its click after a delay, so the looper is run for a second before the
        // started intent is read. The intent is null if nothing started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Saved tab: the saved jobs; edit shows a remove control a row, removing deletes, done hides. */
    @Test
    public void savedTabEditRemovesJobs() {
        db.saveJob(job("7001", "Clerk posts"));
        db.saveJob(job("7002", "Teacher posts"));
        MyActivities my = open();
        // "Saved" is the tab id, so this is the instance kept by the shadow's map.
        SavedJobs saved = (SavedJobs) my.getLocalActivityManager().getActivity("Saved");
        ListView list = saved.findViewById(R.id.savedJobs);
        assertEquals(2, saved.savedJobsAdapter.getCount());

        // performItemClick calls the item listener directly with position 1, with no touch
        // handling.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("launcher_activity", 0));
        assertEquals(1, detail.getIntExtra("position", -1));
        // A tap on a row opens its detail; one on the empty footer under the last row opens nothing.
        assertEquals(0, tap(list, 0).getIntExtra("position", -1));
        assertNull(tap(list, 2));

        // A null convertView makes the adapter inflate a new row, so each call shows the edit
        // state at that moment. That is why the row is fetched again after each click.
        View row = saved.savedJobsAdapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.saved_job_remove).getVisibility());
        my.findViewById(R.id.edit_jobs).performClick();
        row = saved.savedJobsAdapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.saved_job_remove).getVisibility());
        row.findViewById(R.id.saved_job_remove).performClick();
        // Row 0 held 7001, and removing it deletes it from the database and from the adapter,
        // leaving the teacher job.
        assertFalse(db.ifSavedJobExist("7001"));
        assertEquals(1, saved.savedJobsAdapter.getCount());
        assertEquals("Teacher posts", ((NewJobModel) saved.savedJobsAdapter.getItem(0)).getPostTitle());

        my.findViewById(R.id.done_editing).performClick();
        row = saved.savedJobsAdapter.getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.saved_job_remove).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.edit_jobs).getVisibility());

        // Removing the last one brings the nothing-saved text.
        my.findViewById(R.id.edit_jobs).performClick();
        // Row 0 is now the only job left, the teacher posts.
        saved.savedJobsAdapter.getView(0, null, list).findViewById(R.id.saved_job_remove).performClick();
        assertTrue(db.getSavedJobs().isEmpty());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.nothing_saved).getVisibility());
    }

    /** Recent tab: the jobs opened in detail; each tab switch reloads its list. */
    @Test
    public void recentTabAndSwitchesReload() {
        // Only a recent job is written, so the Saved tab opens empty.
        db.insertRecentlyViewedJobs(job("7003", "Nurse posts"));
        MyActivities my = open();
        SavedJobs saved = (SavedJobs) my.getLocalActivityManager().getActivity("Saved");
        assertEquals(View.VISIBLE, saved.findViewById(R.id.nothing_saved).getVisibility());

        // This job is added after the screen opened, so the count of 2 below shows that the tab
        // switch reloaded the list.
        db.insertRecentlyViewedJobs(job("7004", "Bank posts"));
        my.getTabWidget().getChildTabViewAt(1).performClick();
        RecentlyViewed recent = (RecentlyViewed) my.getLocalActivityManager().getActivity("Recent");
        assertEquals(2, recent.viewedItemsAdapter.getCount());
        assertEquals(View.INVISIBLE, my.findViewById(R.id.edit_jobs).getVisibility());
        ListView list = recent.findViewById(R.id.recent_viewed);
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, detail.getIntExtra("launcher_activity", 0));
        // The detail gets the whole recent list, here two jobs.
        assertEquals(2, detail.getParcelableArrayListExtra("list").size());
        // With two rows, child 2 is below the last row, and a tap there starts nothing.
        assertNull(tap(list, 2));

        // 7003 is saved only after the Saved tab loaded empty, so a count of 1 after switching
        // back shows the reload.
        db.saveJob(job("7003", "Nurse posts"));
        my.getTabWidget().getChildTabViewAt(0).performClick();
        assertEquals(1, saved.savedJobsAdapter.getCount());
        assertEquals(View.INVISIBLE, saved.findViewById(R.id.nothing_saved).getVisibility());
        assertEquals(View.VISIBLE, my.findViewById(R.id.edit_jobs).getVisibility());
        db.insertRecentlyViewedJobs(job("7005", "Police posts"));
        my.getTabWidget().getChildTabViewAt(1).performClick();
        // Three recent jobs: 7003, 7004 and 7005.
        assertEquals(3, recent.viewedItemsAdapter.getCount());
    }
}
