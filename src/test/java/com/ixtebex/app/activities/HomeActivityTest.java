/*
 * Drives HomeActivity under Robolectric against a fresh local API server for each test, and checks
 * what the pages show against what the server answers to the same requests. Expected values come
 * from posting straight to the server (post, firstPage); shown values are the post ids read from
 * each page's adapter (posts, ids). Background work is awaited with AppHost.waitUntil, which idles
 * the main looper while it polls; settle and idleFor move virtual time forward for pager scrolls
 * and delayed posts. setUp starts the server and runs the token refresh before any activity
 * exists, and start() waits for the setLoginTime answer so the splash decision is already made
 * when assertions run.
 */
package com.ixtebex.app.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.app.AppHost;
import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.adapters.NewJobAlertAdapter;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.services.firebase.MyFireBaseInstanceIDService;
import com.ixtebex.server.LocalApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen against the local API server: the five pages, the filter panel, taps on posts
 * and banner cards, the drawer and the splash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeActivityTest {

    /**
     * One server per test, started in setUp and stopped in tearDown; its request counts (hits) and
     * last form per method (lastRequest) are what the tests check the app's requests against.
     */
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        // Starting the server also empties every table, so no page cache or saved job survives
        // from an earlier test in this shared process.
        server = AppHost.startServer();
        // Firebase's first token refresh, after which the start posts setLoginTime.
        Robolectric.buildService(MyFireBaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void opensOnFirstPageOfAllUpdatesWithBannerAndEachTabShowsItsLabel() throws Exception {
        // start() returns once the splash has passed and all updates holds posts, when the content
        // layout is the one on screen.
        HomeActivity home = start();
        // Archive "0", sort "0" and no labels are the choices the page uses on its first load.
        assertEquals(firstPage(LocalApiServer.ALL, "0", "0", ""), ids(home.allUpdatesFragment));
        assertEquals(View.VISIBLE, home.findViewById(R.id.content_layout).getVisibility());

        // The banner: every active feature post; text cards alternate slider_1 and slider_2 and a
        // banner image comes through the image loader.
        ViewPager banner = (ViewPager) home.allUpdatesFragment.getView().findViewById(R.id.viewPagerBanner);
        // The parameter name fetaureJobsOnly is sent as it stands; the answer's featureJobs array
        // is the list the banner adapter must match in count and order.
        JSONArray features = post("getNewPost", "postid", "0", "filter", "0", "fetaureJobsOnly", "1").getJSONArray("featureJobs");
        assertTrue(features.length() > 3);
        assertEquals(features.length(), banner.getAdapter().getCount());
        View imageCard = null;
        for (int i = 0; i < features.length(); i++) {
            // instantiateItem builds each card into a throwaway pager, so cards off screen can be
            // checked without paging the banner.
            View card = (View) banner.getAdapter().instantiateItem(new ViewPager(home), i);
            if (features.getJSONObject(i).has("bannerImage")) {
                assertEquals(View.VISIBLE, card.findViewById(R.id.bannerImage).getVisibility());
                imageCard = card;
            } else {
                assertEquals(features.getJSONObject(i).getString("jobTitle"), ((TextView) card.findViewById(R.id.title)).getText().toString());
                // The alternation follows the card's index in the banner, image cards included:
                // index 0 gets slider_1, 1 slider_2, 2 slider_1 again.
                int slider = shadowOf(card.findViewById(R.id.background).getBackground()).getCreatedFromResId();
                assertEquals(i % 2 == 0 ? R.drawable.slider_1 : R.drawable.slider_2, slider);
            }
        }
        final View image = imageCard.findViewById(R.id.bannerImage);
        // Passes only when the loaded bitmap has the proportions 720 by 300; for example 720 wide
        // and 300 tall gives 720 * 300 == 300 * 720, while a square placeholder keeps the wait
        // going.
        AppHost.waitUntil(() -> {
            Drawable d = ((android.widget.ImageView) image).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() * 300
                    == ((BitmapDrawable) d).getBitmap().getHeight() * 720;
        });

        int[] tabs = {R.id.govt_jobs, R.id.exams, R.id.news, R.id.results};
        String[] labels = {LocalApiServer.GOVT_JOBS, LocalApiServer.EXAMS, LocalApiServer.NEWS, LocalApiServer.RESULTS};
        Fragment[] pages = {home.govtJobsFragment, home.examsFragment, home.newsFragment, home.resultsFragment};
        // Tab i opens pager page i + 1 because page 0 is all updates; each page loads on its own,
        // so its posts are awaited before comparing with the server's first ten for its label.
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            assertEquals(i + 1, home.view_pager.getCurrentItem());
            waitForPosts(pages[i]);
            assertEquals(firstPage(labels[i], "0", "0", ""), ids(pages[i]));
        }
    }

    @Test
    public void flingToTheEndLoadsTheNextTenAfterTheLastPostUntilNoMore() throws Exception {
        HomeActivity home = start();
        Fragment page = home.allUpdatesFragment;
        // pagesize 100 gets every post of the label in one answer, the full order the paging must
        // reproduce.
        List<String> all = ids(post("getlabelpostAdvance", "labelid", LocalApiServer.ALL, "postid", "0",
                "archive", "0", "pagesize", "100"));
        // More than thirty posts force several loads, and a count that is not a multiple of ten
        // makes the last load short: 34 posts would load as 10, 20, 30 and then 34.
        assertTrue(all.size() > 30 && all.size() % 10 != 0);
        // Each pass must send fromBottom "1" with the last shown id and grow the list by ten, or
        // by the remainder on the last pass; the loop ends once the page holds every post.
        while (ids(page).size() < all.size()) {
            List<String> before = ids(page);
            flingToEnd(page);
            Map<String, String> sent = server.lastRequest("getlabelpostAdvance");
            assertEquals("1", sent.get("fromBottom"));
            assertEquals(before.get(before.size() - 1), sent.get("postid"));
            assertEquals(all.subList(0, Math.min(before.size() + 10, all.size())), ids(page));
        }
        // The server has no more: a further fling asks after the last post and adds nothing.
        flingToEnd(page);
        // The extra request still carries the last post's id, so it asks for nothing already
        // shown.
        assertEquals(all.get(all.size() - 1), server.lastRequest("getlabelpostAdvance").get("postid"));
        assertEquals(all, ids(page));
    }

    @Test
    public void resultsRebuiltFromItsCacheGetsNewerPostsOnTopWithTheHint() throws Exception {
        HomeActivity home = start();
        // One helper per process, the same one AppHost emptied, so the caches read here are the
        // app's own.
        DBHelper db = DBHelper.getInstance(home);
        home.findViewById(R.id.results).performClick();
        settle(home);
        Fragment results = home.resultsFragment;
        waitForPosts(results);
        List<String> first = ids(results);
        // After its first load the results cache holds exactly what the page shows.
        assertEquals(first, ids(db.getResultsPosts()));
        // Kept to prove later that a results refresh does not touch the all updates cache.
        List<String> allUpdatesCache = ids(db.getAllUpdatesPosts());

        // Both posts come after the first load; newest is added last, so the server lists it
        // first.
        String newer = server.addPost("Board results declared", "<p>Marks online.</p>", LocalApiServer.RESULTS);
        String newest = server.addPost("University results out", "<p>Merit list.</p>", LocalApiServer.RESULTS);
        // Two pages away and back: the pager drops the page and rebuilds it from its cache.
        final int asked = server.hits("getlabelpostAdvance");
        home.findViewById(R.id.exams).performClick();
        // Opening exams loads exams and its new neighbour news, hence two more requests; the wait
        // ends after both and once the exams adapter exists.
        AppHost.waitUntil(() -> server.hits("getlabelpostAdvance") >= asked + 2 && posts(home.examsFragment) != null);
        settle(home);
        // Results is two pages from exams, so after settle the pager has dropped its view.
        assertEquals(null, results.getView());
        // A network slower than the page's first layout and its jump to the top (200 ms): the
        // AsyncTasks, which run one after another, wait behind this one.
        CountDownLatch network = new CountDownLatch(1);
        // The task holds the executor's single lane until countDown, which runs only after the 300
        // ms idle; an interruption is rethrown so a stuck wait fails the test rather than passing
        // silently.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        home.findViewById(R.id.results).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        network.countDown();
        // Done when the rebuilt page holds its cached posts plus the two new ones.
        AppHost.waitUntil(() -> posts(results) != null && posts(results).getCount() == first.size() + 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        Map<String, String> sent = server.lastRequest("getlabelpostAdvance");
        // fromBottom "0" with the first cached id asks for posts newer than the top one, not for
        // the next page.
        assertEquals("0", sent.get("fromBottom"));
        assertEquals(first.get(0), sent.get("postid"));
        assertEquals(LocalApiServer.RESULTS, sent.get("labelid"));
        List<String> shown = ids(results);
        // Newest comes before newer, as the server orders them.
        assertEquals(Arrays.asList(newest, newer), shown.subList(0, 2));
        assertEquals(first, shown.subList(2, shown.size()));
        // The list keeps its place, shifted by the two new posts, and the hint offers the way up.
        assertEquals(2, list(results).getFirstVisiblePosition());
        assertEquals(View.VISIBLE, results.getView().findViewById(R.id.scroll_up_text).getVisibility());
        // The new mark: posts later than the newest one the page knew.
        ListView list = list(results);
        // Row 0 is a new post and gets the mark; row 2 was already known and does not.
        assertEquals(View.VISIBLE, posts(results).getView(0, null, list).findViewById(R.id.job_new).getVisibility());
        assertEquals(View.GONE, posts(results).getView(2, null, list).findViewById(R.id.job_new).getVisibility());
        // The cache of this page now starts with the new posts; the all-updates cache is untouched.
        assertEquals(shown.subList(0, 10), ids(db.getResultsPosts()));
        assertEquals(allUpdatesCache, ids(db.getAllUpdatesPosts()));
    }

    @Test
    public void offlineShowsTheCachedPageOrTheNoInternetImageWithRetry() throws Exception {
        // The first start fills the all updates cache that the offline start must show.
        HomeActivity online = start();
        List<String> cached = ids(online.allUpdatesFragment);

        ConnectivityManager cm = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network and failing endpoints together make both the connectivity check
        // and any request still sent fail.
        shadowOf(cm).setActiveNetworkInfo(null);
        server.setFailing("getlabelpostAdvance", true);
        server.setFailing("getNewPost", true);
        HomeActivity home = start();
        // With the network gone the page comes from its cache, and the no internet image stays
        // hidden because there is something to show.
        assertEquals(cached, ids(home.allUpdatesFragment));
        assertEquals(View.GONE, home.allUpdatesFragment.getView().findViewById(R.id.no_internet).getVisibility());

        // Exams was never opened, so it has nothing cached; its first request (and news's) fails.
        final int asked = server.hits("getlabelpostAdvance");
        home.findViewById(R.id.exams).performClick();
        // Two requests again, exams and news, both failing.
        AppHost.waitUntil(() -> server.hits("getlabelpostAdvance") >= asked + 2);
        View exams = home.examsFragment.getView();
        View retry = exams.findViewById(R.id.no_internet);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, exams.findViewById(R.id.lists_layout).getVisibility());
        // Clears toasts from earlier steps so the latest one is this tap's.
        ShadowToast.reset();
        // A retry tap while still offline only toasts no_internet and keeps the image.
        retry.performClick();
        assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        shadowOf(cm).setActiveNetworkInfo(network);
        server.setFailing("getlabelpostAdvance", false);
        server.setFailing("getNewPost", false);
        // With the network back the same retry image loads exams' first page.
        retry.performClick();
        waitForPosts(home.examsFragment);
        assertEquals(firstPage(LocalApiServer.EXAMS, "0", "0", ""), ids(home.examsFragment));
        assertEquals(View.VISIBLE, exams.findViewById(R.id.lists_layout).getVisibility());
        // NotEquals rather than GONE: the hidden image may be GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, retry.getVisibility());
    }

    @Test
    public void pagePickerMovesTheCheckedPageAndRejectsInvalidNumbers() throws Exception {
        HomeActivity home = start();
        Fragment page = home.allUpdatesFragment;
        // Two flings load posts eleven to thirty, so the picker covers three pages of ten.
        flingToEnd(page);
        flingToEnd(page);
        View root = page.getView();
        View picker = root.findViewById(R.id.page_relative_layout);
        View fab = root.findViewById(R.id.fab);
        // A short drag on the list brings the fab, which opens the picker.
        ListView list = list(page);
        long t = android.os.SystemClock.uptimeMillis();
        // The finger moves up 60 pixels, from y 500 to 440, over one second of event time.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 440, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 440, 0));
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        assertEquals(View.GONE, fab.getVisibility());

        EditText number = (EditText) root.findViewById(R.id.enter_page_value);
        // onEditorAction with IME_ACTION_DONE submits the number as the keyboard's done key would.
        number.setText("1");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("1", checkedChip(page));
        root.findViewById(R.id.next).performClick();
        assertEquals("2", checkedChip(page));
        // Ten rows a page: page 2 puts list position 10 at the top, and page 3 puts position 20
        // there.
        assertEquals(10, list.getFirstVisiblePosition());
        root.findViewById(R.id.next).performClick();
        assertEquals("3", checkedChip(page));
        root.findViewById(R.id.prev).performClick();
        assertEquals("2", checkedChip(page));
        number.setText("3");
        number.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("3", checkedChip(page));
        assertEquals(20, list.getFirstVisiblePosition());

        // 0, nothing, and a page past the one after the last are refused.
        for (String bad : new String[]{"0", "", "5"}) {
            ShadowToast.reset();
            number.setText(bad);
            number.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(bad, home.getString(R.string.invalid_page_no), ShadowToast.getTextOfLatestToast());
            assertEquals("3", checkedChip(page));
        }
    }

    @Test
    public void filterPanelSendsThePageChoicesAndTheServerAppliesThem() throws Exception {
        HomeActivity home = start();
        Fragment page = home.allUpdatesFragment;
        View filterIcon = home.findViewById(R.id.filter_icon);
        View panel = home.findViewById(R.id.filter_layout);

        // The panel opens with the page's current choices; expired is then picked before Apply.
        filterIcon.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        home.findViewById(R.id.expired_job_filter).performClick();
        // apply waits until the page shows exactly the server's first expired page.
        apply(home, page, firstPage(LocalApiServer.ALL, "1", "0", ""));
        assertEquals(View.GONE, panel.getVisibility());
        assertSent(LocalApiServer.ALL, "1", "0", "");
        // Every shown post must carry postIsExpired "1".
        for (int i = 0; i < posts(page).getCount(); i++) {
            assertEquals("1", ((NewJobModel) posts(page).getItem(i)).getPostIsExpired());
        }

        filterIcon.performClick();
        // Reopening the panel shows the page's last applied choice.
        assertTrue(home.expired_job_filter.isChecked());
        home.findViewById(R.id.active_job_filter).performClick();
        home.findViewById(R.id.expiry_sort).performClick();
        home.findViewById(R.id.walk_ins_check_but).performClick();
        // The expectation uses the server's WALK_INS label, while the request is checked for the
        // literal "1688"; both must name the same label for the ids to match.
        apply(home, page, firstPage(LocalApiServer.ALL, "0", "1", LocalApiServer.WALK_INS));
        assertSent(LocalApiServer.ALL, "0", "1", "1688");

        filterIcon.performClick();
        home.findViewById(R.id.walk_ins_check_but).performClick();
        home.findViewById(R.id.fresher_check_but).performClick();
        // With walk-ins off and freshers on, the single label sent is "1674".
        apply(home, page, firstPage(LocalApiServer.ALL, "0", "1", LocalApiServer.FRESHERS));
        assertSent(LocalApiServer.ALL, "0", "1", "1674");

        filterIcon.performClick();
        home.findViewById(R.id.walk_ins_check_but).performClick();
        // Both chips on send "1688,1674", walk-ins first, the order the assertion fixes.
        apply(home, page, firstPage(LocalApiServer.ALL, "0", "1", "1688,1674"));
        assertSent(LocalApiServer.ALL, "0", "1", "1688,1674");

        // Govt jobs keeps its own choices: the panel reopens with them and Apply sends them.
        home.findViewById(R.id.govt_jobs).performClick();
        waitForPosts(home.govtJobsFragment);
        filterIcon.performClick();
        // Govt jobs never had a choice changed, so it reopens with the defaults: active and
        // latest, no chips.
        assertTrue(home.active_job_filter.isChecked());
        assertTrue(home.latest_sort.isChecked());
        assertFalse(home.walk_ins_check_but.isChecked() || home.fresher_check_but.isChecked());
        apply(home, home.govtJobsFragment, firstPage(LocalApiServer.GOVT_JOBS, "0", "0", ""));
        assertSent(LocalApiServer.GOVT_JOBS, "0", "0", "");
        home.findViewById(R.id.all_updates).performClick();
        filterIcon.performClick();
        // Back on all updates the panel brings back expiry sort and both chips.
        assertTrue(home.expiry_sort.isChecked());
        assertTrue(home.walk_ins_check_but.isChecked() && home.fresher_check_but.isChecked());

        // Exams shows only sort and active/expired; news and results have no filter.
        home.findViewById(R.id.exams).performClick();
        assertEquals(View.VISIBLE, filterIcon.getVisibility());
        assertEquals(View.GONE, home.walk_ins_check_but.getVisibility());
        assertEquals(View.GONE, home.fresher_check_but.getVisibility());
        assertEquals(View.VISIBLE, home.expiry_sort.getVisibility());
        home.findViewById(R.id.news).performClick();
        // The icon is INVISIBLE, not GONE, on news and results.
        assertEquals(View.INVISIBLE, filterIcon.getVisibility());
        home.findViewById(R.id.results).performClick();
        assertEquals(View.INVISIBLE, filterIcon.getVisibility());
    }

    @Test
    public void tappingAPostOpensItsDetailWithThePageFilterAndABannerCardOpensIt() throws Exception {
        HomeActivity home = start();
        Fragment page = home.govtJobsFragment;
        home.findViewById(R.id.govt_jobs).performClick();
        waitForPosts(page);
        home.findViewById(R.id.filter_icon).performClick();
        home.findViewById(R.id.expired_job_filter).performClick();
        home.findViewById(R.id.expiry_sort).performClick();
        // Govt jobs with expired posts sorted by expiry date, so the detail must get these same
        // choices.
        apply(home, page, firstPage(LocalApiServer.GOVT_JOBS, "1", "1", ""));

        ListView list = list(page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child index is the header count minus the first visible position: with one header and
        // first visible 0, child 1 is the row of post position 0.
        list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 101 marks a tap on a list row; the banner card below gives 103.
        assertEquals(101, detail.getIntExtra("launcher_activity", 0));
        assertEquals(0, detail.getIntExtra("position", -1));
        assertEquals(LocalApiServer.GOVT_JOBS, detail.getStringExtra("label_id"));
        assertEquals("1", detail.getStringExtra("archive"));
        assertEquals("1", detail.getStringExtra("sortByExpiry"));
        assertEquals("", detail.getStringExtra("filterLabels"));
        // The detail gets the whole loaded list in the page's order, so it can page through the
        // same posts.
        assertEquals(ids(page), ids(detail.<NewJobModel>getParcelableArrayListExtra("list")));

        ViewPager banner = (ViewPager) page.getView().findViewById(R.id.viewPagerBanner);
        // The first banner child's card, tapped as a user would.
        banner.getChildAt(0).findViewById(R.id.cardView).performClick();
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(103, card.getIntExtra("launcher_activity", 0));
        ArrayList<NewJobModel> features = card.getParcelableArrayListExtra("list");
        assertEquals(banner.getAdapter().getCount(), features.size());
        // The position extra indexes into the feature list and must land on the card's own post
        // id.
        assertEquals(card.getStringExtra("postId"), features.get(card.getIntExtra("position", -1)).getPostId());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndCountsShowOnlyWhenSaved() throws Exception {
        HomeActivity home = start();
        // Each row pairs a drawer entry with the activity it must start; getNextStartedActivity
        // consumes each intent, so the next check reads the next start.
        Object[][] screens = {
                {R.id.search, SearchActivityForHome.class}, {R.id.my_activities, MyActivities.class},
                {R.id.categorised_jobs, JobsByCategoryActivity.class}, {R.id.follow_us, FollowUsOn.class},
                {R.id.more_apps, MoreApps.class}, {R.id.settings, Settings.class},
                {R.id.privacy_policy, PrivacyAboutTermsActivity.class}, {R.id.about_us, PrivacyAboutTermsActivity.class},
                {R.id.terms_of_use, PrivacyAboutTermsActivity.class}};
        for (Object[] s : screens) {
            home.findViewById((Integer) s[0]).performClick();
            assertEquals(((Class<?>) s[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Privacy, about and terms share one activity and differ by the title extra.
        home.findViewById(R.id.terms_of_use).performClick();
        assertEquals("Terms Of Use", shadowOf(home).getNextStartedActivity().getStringExtra("title"));
        String store = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        home.findViewById(R.id.rate_us).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());
        home.findViewById(R.id.download).performClick();
        assertEquals(Constants.DOWNLOAD_APP_URL, shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.share_it).performClick();
        // Sharing goes through a chooser; the send intent sits inside it under EXTRA_INTENT.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(store));

        View jobs = home.findViewById(R.id.jabs_count), searches = home.findViewById(R.id.searches_count);
        View menu = home.findViewById(R.id.toggle_button);
        // Each menu tap opens the drawer, which reads the counts from the database again; with
        // nothing saved both counts are GONE.
        menu.performClick();
        assertEquals(View.GONE, jobs.getVisibility());
        assertEquals(View.GONE, searches.getVisibility());
        DBHelper db = DBHelper.getInstance(home);
        NewJobModel job = (NewJobModel) posts(home.allUpdatesFragment).getItem(0);
        // Saving one job shows only the jobs count.
        db.saveJob(job);
        menu.performClick();
        assertEquals(View.VISIBLE, jobs.getVisibility());
        assertEquals(View.GONE, searches.getVisibility());
        db.saveSearchedKeyword("clerk");
        menu.performClick();
        assertEquals(View.VISIBLE, searches.getVisibility());
        // Removing both saved items hides both counts again on the next open.
        db.removeSavedSearch("clerk");
        db.removeSavedJobs(job.getPostId());
        menu.performClick();
        assertEquals(View.GONE, jobs.getVisibility());
        assertEquals(View.GONE, searches.getVisibility());
    }

    @Test
    public void splashKeepsTheUpdatePromptOnlyForAHigherVersionAndLoginTimeStoresTheSettings() throws Exception {
        // Set before start, so the first setLoginTime answer already carries a version above the
        // app's 1.0 and the splash stays with the update prompt.
        server.setLatestAppVersion("1.1");
        HomeActivity home = start();
        assertEquals(View.VISIBLE, home.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.content_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.skip).getVisibility());
        // The splash shows the server's version at the end of its text.
        assertTrue(((TextView) home.findViewById(R.id.version)).getText().toString().endsWith(" 1.1"));
        home.findViewById(R.id.update_layout).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
        // Skip hides the splash even though the prompt would keep it.
        home.findViewById(R.id.skip).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.content_layout).getVisibility());

        // interval "1^3^10^5^1" and the ADM list page of the server's settings.
        SharedPreferences prefs = home.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        // The settings are checked both in preferences and in MyApplication's static counters,
        // which must hold the same numbers.
        assertEquals(10, prefs.getInt(Constants.MAX_INTERSTITIAL_AD, 0));
        assertEquals(3, prefs.getInt(Constants.OFFSET_INTERSTITIAL_AD, 0));
        assertEquals(5, prefs.getInt(Constants.INTERSTITIAL_MAX_TIME, 0));
        assertEquals(1, prefs.getInt(Constants.INTERSTITIAL_SHOW, 0));
        assertEquals(3, prefs.getInt(Constants.START_NATIVE_AD, 0));
        assertEquals(5, prefs.getInt(Constants.OFFSET_NATIVE_AD, 0));
        assertEquals(10, prefs.getInt(Constants.MAX_NATIVE_AD, 0));
        assertEquals(2, prefs.getInt(Constants.STYLE_NATIVE_AD, 0));
        assertEquals(10, MyApplication.INTERSTITIAL_AD_COUNT_MAX);
        assertEquals(3, MyApplication.INTERSTITIAL_COUNT_OFFSET);
        assertEquals(5, MyApplication.NATIVE_AD_COUNT_OFFSET);
        assertEquals(3, MyApplication.NATIVE_AD_COUNT_START);

        // The categories are fetched once per modifiedDate.
        assertEquals(1, server.hits("category.xml"));
        // The stored modified date is checked only for holding a brace.
        assertTrue(prefs.getString("categoryModifiedDate", "").contains("{"));
        login(home);
        // A login with an unchanged modifiedDate does not fetch the categories again.
        assertEquals(1, server.hits("category.xml"));
        server.setModifiedDate("2020-02-02 10:00:00");
        login(home);
        // A new modifiedDate triggers the second fetch, which runs in the background, hence the
        // wait.
        AppHost.waitUntil(() -> server.hits("category.xml") == 2);

        // The prompt stays only when the server's version scores higher than the manifest's 1.0.
        String[][] cases = {{"1.0", "content"}, {"1.0.1", "prompt"}, {"0.9.9", "content"}, {"2", "prompt"}, {"1.x", "content"}};
        for (String[] c : cases) {
            server.setLatestAppVersion(c[0]);
            login(home);
            home.hideSplash();
            // 2.1 seconds of looper time let any delayed hide run before the check; the assertion
            // message names the version under test.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            assertEquals(c[0], c[1].equals("prompt") ? View.VISIBLE : View.GONE,
                    home.findViewById(R.id.splash_layout).getVisibility());
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Opens the home screen once the server's setLoginTime answer is in, then lets the splash pass. */
    private HomeActivity start() throws Exception {
        // Removing latestAppVersion first means its return marks this start's setLoginTime answer,
        // not one stored by an earlier start.
        final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove("latestAppVersion").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.waitUntil(() -> prefs.contains("latestAppVersion"));
        // Three seconds of virtual time for the splash to pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // While the update prompt holds the splash there is no page to wait for.
        if (home.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE) {
            waitForPosts(home.allUpdatesFragment);
        }
        return home;
    }

    /** The frame that ends the pager's smooth scroll, after which it drops the pages out of reach. */
    private static void settle(HomeActivity home) {
        // The idle moves the clock past the scroll's duration, the two computeScroll calls step
        // the pager through its closing frames, and the last short idle runs what they post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.view_pager.computeScroll();
        home.view_pager.computeScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Posts setLoginTime again and waits for its answer to be stored. */
    private void login(HomeActivity home) throws Exception {
        // Counting hits and clearing the stored version first makes the wait end only on this
        // call's answer.
        final int asked = server.hits("setLoginTime");
        final SharedPreferences prefs = home.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().remove("latestAppVersion").commit();
        home.updateTokenAndTime();
        AppHost.waitUntil(() -> server.hits("setLoginTime") > asked && prefs.contains("latestAppVersion"));
    }

    private void apply(HomeActivity home, Fragment page, final List<String> expected) throws Exception {
        home.findViewById(R.id.apply_but).performClick();
        // Waits for the exact ids; a wrong filter ends in waitUntil's AssertionError after 20
        // seconds.
        AppHost.waitUntil(() -> ids(page).equals(expected));
    }

    private void assertSent(String label, String archive, String sort, String labels) {
        Map<String, String> sent = server.lastRequest("getlabelpostAdvance");
        assertEquals(label, sent.get("labelid"));
        // postid "0" marks a first-page request, as Apply always starts again from the top.
        assertEquals("0", sent.get("postid"));
        assertEquals(archive, sent.get("archive"));
        // The request keys are sortByExpiryDate and FilterLabels, while the detail intent's extras
        // are sortByExpiry and filterLabels.
        assertEquals(sort, sent.get("sortByExpiryDate"));
        assertEquals(labels, sent.get("FilterLabels"));
    }

    /** A fling that reaches the end of the list, then ends while the next page loads. */
    private void flingToEnd(Fragment page) throws Exception {
        final ListView list = list(page);
        // The page's own scroll listener is called directly, in the order a real fling gives:
        // fling state, a scroll, then idle.
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) page;
        int total = list.getCount();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        // The window reaches the last row: with 20 rows, first 17 plus 3 visible ends at row 20.
        listener.onScroll(list, total - 3, 3, total);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer spinner appears at once, and its removal marks the end of the load.
        assertEquals(1, list.getFooterViewsCount());
        AppHost.waitUntil(() -> list.getFooterViewsCount() == 0);
    }

    /** The text of the one checked chip of the page picker, which alone is drawn filled and white. */
    private String checkedChip(Fragment page) {
        RecyclerView chips = (RecyclerView) page.getView().findViewById(R.id.page_count_recycler);
        // A short idle so the chips are bound and laid out before reading them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String checked = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView chip = (TextView) chips.getChildAt(i).findViewById(R.id.page_number);
            // Every chip is checked for colour: white when selected, the theme colour otherwise.
            assertEquals(chip.isSelected() ? Color.WHITE : Color.parseColor("#0a5161"), chip.getCurrentTextColor());
            if (chip.isSelected()) {
                // A second selected chip fails here, so the result is the only checked one, or
                // null when none is.
                assertEquals(null, checked);
                checked = chip.getText().toString();
            }
        }
        return checked;
    }

    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.listview);
    }

    private static NewJobAlertAdapter posts(Fragment page) {
        // Null while the page has no view or its list has no adapter yet, so waits can poll
        // safely.
        if (page.getView() == null || list(page).getAdapter() == null) {
            return null;
        }
        // The list wraps the posts adapter in a HeaderViewListAdapter because of its header and
        // footer rows, so it is unwrapped to count posts only.
        return (NewJobAlertAdapter) ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
    }

    private static void waitForPosts(final Fragment page) throws Exception {
        AppHost.waitUntil(() -> posts(page) != null && posts(page).getCount() > 0);
    }

    private static List<String> ids(Fragment page) {
        List<NewJobModel> models = new ArrayList<>();
        NewJobAlertAdapter adapter = posts(page);
        // A missing adapter gives an empty list rather than an exception.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            models.add((NewJobModel) adapter.getItem(i));
        }
        return ids(models);
    }

    private static List<String> ids(List<NewJobModel> models) {
        List<String> ids = new ArrayList<>();
        for (NewJobModel m : models) {
            ids.add(m.getPostId());
        }
        return ids;
    }

    private static List<String> ids(JSONObject answer) throws Exception {
        List<String> ids = new ArrayList<>();
        // A raw server answer lists its posts under data, each with a postid.
        JSONArray data = answer.getJSONArray("data");
        for (int i = 0; i < data.length(); i++) {
            ids.add(data.getJSONObject(i).getString("postid"));
        }
        return ids;
    }

    /** The post ids of a page's first ten, as the server computes them. */
    private List<String> firstPage(String label, String archive, String sort, String labels) throws Exception {
        // fromBottom "0" and pagesize 10 match the app's first load, so the answer is what the
        // page should show.
        return ids(post("getlabelpostAdvance", "labelid", label, "postid", "0", "fromBottom", "0",
                "archive", archive, "sortByExpiryDate", sort, "FilterLabels", labels, "pagesize", "10"));
    }

    private JSONObject post(String method, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The varargs are name, value pairs; only values are URL-encoded, so "labelid", "5"
        // becomes labelid=5 with & between pairs.
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.serverUrl() + method).openConnection();
        // setDoOutput makes the connection send the body as a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole stream one token, read as a single JSON object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    @Test
    public void afterARecreationTheFilterReachesTheShownPageAndTheAdListStartsEmpty() throws Exception {
        // A controller is kept so the same activity can be recreated later.
        org.robolectric.android.controller.ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitForPosts(controller.get().allUpdatesFragment);
        // An empty ad object is added to the static list so the recreation must clear it.
        HomeActivity.mNativeAds.add(new com.google.android.gms.ads.formats.UnifiedNativeAd() {
        });

        // recreate destroys the activity and builds a new one, as a configuration change would.
        controller.recreate();
        HomeActivity home = controller.get();
        assertTrue(HomeActivity.mNativeAds.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The shown page is found by the tag FragmentPagerAdapter gives page 0,
        // "android:switcher:" plus the pager id plus ":0", so the test uses the fragment actually
        // on screen.
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
        waitForPosts(shown);
        home.findViewById(R.id.filter_icon).performClick();
        home.findViewById(R.id.expired_job_filter).performClick();
        apply(home, shown, firstPage(LocalApiServer.ALL, "1", "0", ""));
        // The filter reaches the page on screen and the request carries expired "1".
        assertSent(LocalApiServer.ALL, "1", "0", "");
    }

    @Test
    public void eachTabsRefreshTimerStopsWithItsViewAndANewViewStartsItsOwn() throws Exception {
        HomeActivity home = start();
        // Before each tab switch, any page with a view gets its timer recorded once; after exams,
        // results and all updates every page's first view has been dropped.
        Fragment[] pages = {home.allUpdatesFragment, home.govtJobsFragment, home.examsFragment, home.newsFragment, home.resultsFragment};
        Timer[] timers = new Timer[5];
        int[] tabs = {R.id.exams, R.id.results, R.id.all_updates};
        for (int tab : tabs) {
            for (int i = 0; i < 5; i++) {
                if (pages[i].getView() != null && timers[i] == null) {
                    timers[i] = timer(pages[i]);
                }
            }
            home.findViewById(tab).performClick();
            settle(home);
        }
        // Every page had a view that the pager has since dropped (all updates and govt jobs have
        // new ones): each dropped view's timer is cancelled, and the new view's runs.
        for (int i = 0; i < 5; i++) {
            // The page index in the message names the page whose timer still runs.
            assertTrue("page " + i, cancelled(timers[i]));
        }
        // All updates got a new view and with it a new timer, which must still run.
        assertNotEquals(timers[0], timer(pages[0]));
        assertFalse(cancelled(timer(pages[0])));
    }

    @Test
    public void tappingTheLastPageChipKeepsEveryChipAndChecksIt() throws Exception {
        // News and results hold fewer than eleven active posts: enough for a second page.
        for (int i = 0; i < 4; i++) {
            // Four more posts each for news and results give more than ten active posts, so a
            // second page exists.
            server.addPost("News update " + i, "<p>Notes.</p>", LocalApiServer.NEWS);
            server.addPost("Results update " + i, "<p>Marks.</p>", LocalApiServer.RESULTS);
        }
        HomeActivity home = start();
        int[] tabs = {R.id.all_updates, R.id.govt_jobs, R.id.news, R.id.results};
        Fragment[] pages = {home.allUpdatesFragment, home.govtJobsFragment, home.newsFragment, home.resultsFragment};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            waitForPosts(pages[i]);
            // One fling loads the rest, leaving two pages.
            flingToEnd(pages[i]);
            View root = pages[i].getView();
            root.findViewById(R.id.fab).performClick();
            RecyclerView chips = (RecyclerView) root.findViewById(R.id.page_count_recycler);
            // The picker opens with page 2 checked.
            assertEquals("2", checkedChip(pages[i]));
            chips.getChildAt(1).performClick();
            // Tapping the checked last chip keeps both chips.
            assertEquals(2, chips.getAdapter().getItemCount());
            assertEquals("2", checkedChip(pages[i]));
            chips.getChildAt(0).performClick();
            assertEquals(2, chips.getAdapter().getItemCount());
            // Tapping chip 1 moves the check there and still keeps two chips.
            assertEquals("1", checkedChip(pages[i]));
        }
    }

    @Test
    public void aFilterAppliedWhileTheNextPageLoadsShowsOnlyTheFilteredPage() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Five more exam posts make a next page to load.
            server.addPost("Exam schedule " + i, "<p>Dates.</p>", LocalApiServer.EXAMS);
        }
        HomeActivity home = start();
        Fragment page = home.examsFragment;
        home.findViewById(R.id.exams).performClick();
        waitForPosts(page);
        // News is awaited too, so its load as neighbour does not fall inside the fling's request
        // count.
        waitForPosts(home.newsFragment);
        // A fling starts the next page; the filter is applied before its answer is taken in.
        ListView list = list(page);
        AbsListView.OnScrollListener listener = (AbsListView.OnScrollListener) page;
        List<String> expired = firstPage(LocalApiServer.EXAMS, "1", "0", "");
        // asked is read after firstPage's own request, which the server also counts.
        final int asked = server.hits("getlabelpostAdvance");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        listener.onScroll(list, list.getCount() - 3, 3, list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Sleeps without idling the main looper, so the next page's answer is not delivered to the
        // page before the filter is applied.
        while (server.hits("getlabelpostAdvance") == asked) {
            Thread.sleep(20);
        }
        home.findViewById(R.id.filter_icon).performClick();
        home.findViewById(R.id.expired_job_filter).performClick();
        home.findViewById(R.id.apply_but).performClick();
        final View spinner = page.getView().findViewById(R.id.progressBar);
        // Two more requests: the next page and the filtered first page; the wait also ends early
        // if the page grows past the expected size, so a failure shows up at once.
        AppHost.waitUntil(() -> server.hits("getlabelpostAdvance") == asked + 2
                && (spinner.getVisibility() != View.VISIBLE || ids(page).size() > expired.size()));
        // Only the filtered page is shown; the late next-page answer added nothing.
        assertEquals(expired, ids(page));
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    private static Timer timer(Fragment page) throws Exception {
        // The private timer field is read by reflection from the page's own class.
        java.lang.reflect.Field field = page.getClass().getDeclaredField("timer");
        field.setAccessible(true);
        return (Timer) field.get(page);
    }

    /** A cancelled timer refuses a new task. */
    private static boolean cancelled(Timer timer) {
        try {
            // A live timer takes the empty task at delay 0 and runs it harmlessly; a cancelled one
            // throws IllegalStateException.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }
}
