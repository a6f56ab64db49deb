/*
 * Robolectric tests for SearchActivityForHome and SearchResults against a local API server. The
 * helpers build the search screen with a category selection, type a keyword and tap the search
 * icon, returning the intent that the tap starts. They also build SearchResults straight from an
 * intent, and loaded lets a running load finish before the tests read the list. setUp resets the
 * static filter fields of SearchResults, because they outlive each test. Tests add posts to the
 * server and then check request parameters, list contents, paging by fling and by the page picker,
 * recent and saved searches kept through DBHelper, and the filter controls.
 */
package com.ixtebex.app.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.app.AppHost;
import com.ixtebex.app.R;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.server.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen (SearchActivityForHome with its recent and saved tabs) and SearchResults. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Started in setUp and stopped in tearDown; posts added to it in a test last for that test
     * only.
     */
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // the filter choice is static and outlives a test
        SearchResults.archive = "-1";
        SearchResults.sortByExpiryDate = "0";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ActivityController<SearchActivityForHome> searchScreen(int selected) {
        // The selection goes in as an int extra; the intent to SearchResults carries it as a
        // string, as searchScreen(1) giving "1" shows.
        Intent intent = new Intent(app(), SearchActivityForHome.class).putExtra("selected", selected);
        return Robolectric.buildActivity(SearchActivityForHome.class, intent).setup();
    }

    private static Intent search(SearchActivityForHome screen, String keyword) {
        screen.search_keyword.setText(keyword);
        screen.search_icon.performClick();
        // Null when the tap started nothing, which happens for a short keyword or no network.
        return shadowOf(screen).getNextStartedActivity();
    }

    private SearchResults results(String keyword, String selected) throws Exception {
        Intent intent = new Intent(app(), SearchResults.class).putExtra("keyword", keyword).putExtra("selected", selected);
        return loaded(Robolectric.buildActivity(SearchResults.class, intent).setup().get());
    }

    /** Lets the running search finish, animations (a fling, a smooth scroll) included. */
    private static SearchResults loaded(SearchResults results) throws Exception {
        // Virtual time for the list's animations comes first, then a wait for isRunning to clear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.waitUntil(() -> !results.isRunning);
        return results;
    }

    private void addPosts(int count, String label) {
        for (int i = 1; i <= count; i++) {
            // Every title contains "Zebra", so a search for "zebra" matches all count posts.
            server.addPost("Zebra Warden Post " + i, "<p>Wardens.</p>", label);
        }
    }

    @Test
    public void theHomeTabPreselectsTheCategory() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Choosing the exams tab before search_jobs makes the search screen open with that
        // category preselected.
        home.findViewById(R.id.exams).performClick();
        home.findViewById(R.id.search_jobs).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        SearchActivityForHome screen = Robolectric.buildActivity(SearchActivityForHome.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.check3.getVisibility());
        assertEquals(View.INVISIBLE, screen.check1.getVisibility());
        // The preselected category is sent as "2".
        assertEquals("2", search(screen, "bank").getStringExtra("selected"));
    }

    @Test
    public void searchOpensResultsAndStoresTheKeywordOnce() {
        SearchActivityForHome screen = searchScreen(1).get();
        // Surrounding spaces are trimmed, and a two-letter keyword is accepted.
        Intent started = search(screen, " it ");
        assertEquals(SearchResults.class.getName(), started.getComponent().getClassName());
        assertEquals("it", started.getStringExtra("keyword"));
        assertEquals("1", started.getStringExtra("selected"));
        // again, from the keyboard's search key
        screen.search_keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("it", shadowOf(screen).getNextStartedActivity().getStringExtra("keyword"));
        // Two searches store a single entry, made of the selection and the keyword joined by "^".
        assertEquals(Collections.singletonList("1^it"), DBHelper.getInstance(app()).getRecentlySearchedKeywords());
    }

    @Test
    public void shortKeywordOrOfflineOpensNothing() {
        SearchActivityForHome screen = searchScreen(0).get();
        // " a " is too short, so nothing is started and the invalid-input toast shows.
        assertNull(search(screen, " a "));
        assertEquals(app().getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, a valid keyword also starts nothing.
        assertNull(search(screen, "bank"));
        assertEquals(app().getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Neither rejected search was stored as a recent keyword.
        assertTrue(DBHelper.getInstance(app()).getRecentlySearchedKeywords().isEmpty());
    }

    @Test
    public void resultsAreThePostsHoldingTheKeywordInTheCategory() throws Exception {
        server.addPost("Zebra Crossing Warden Recruitment", "<p>Wardens.</p>", LocalApiServer.GOVT_JOBS);
        // This title lacks the keyword, but the body holds it in capitals, so the match is by body
        // text and ignores case.
        server.addPost("Traffic Marshal Recruitment", "<p>Marshals guard the ZEBRA crossings.</p>", LocalApiServer.GOVT_JOBS);
        // This post is under another label, so category 1 leaves it out of the two results.
        server.addPost("Zebra Warden Result", "<p>Result.</p>", LocalApiServer.RESULTS);
        SearchResults results = results("zebra", "1");
        Map<String, String> sent = server.lastRequest("getSearchResult");
        assertEquals("zebra", sent.get("keyword"));
        assertEquals("98", sent.get("labels"));
        assertEquals("-1", sent.get("archive"));
        assertEquals("0", sent.get("sortByExpiryDate"));
        assertEquals("1", sent.get("page"));
        assertEquals("10", sent.get("pagesize"));
        assertEquals(2, results.listView.getAdapter().getCount());
        assertEquals("Traffic Marshal Recruitment", results.newJobModelArrayList.get(0).getPostTitle());

        // "qqzz" matches nothing, so the no-results text shows instead of the list.
        SearchResults none = results("qqzz", "0");
        TextView noResults = (TextView) none.findViewById(R.id.no_results);
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals(app().getString(R.string.no_data), noResults.getText().toString());
    }

    @Test
    public void pagesLoadByFlingAndByThePagePicker() throws Exception {
        // 25 posts give pages of 10, 10 and 5.
        addPosts(25, LocalApiServer.GOVT_JOBS);
        SearchResults results = results("zebra", "1");
        // at the end of the page a short fling hits the edge, so just the next page loads
        results.listView.setSelection(9);
        results.listView.fling(2000);
        loaded(results);
        // The fling loaded page 2, giving 20 rows.
        assertEquals(20, results.newJobModelArrayList.size());
        assertEquals("2", server.lastRequest("getSearchResult").get("page"));

        // The floating button opens the page picker.
        results.fab.performClick();
        assertEquals(View.VISIBLE, results.page_relative_layout.getVisibility());
        results.enter_page_value.setText("3");
        // Entering 3 loads the last page: 25 rows after three requests.
        results.enter_page_value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        loaded(results);
        assertEquals(25, results.newJobModelArrayList.size());
        assertEquals(3, server.hits("getSearchResult"));
        results.enter_page_value.setText("4");
        // Page 4 is past the last of three pages, so a toast shows and nothing is requested.
        results.enter_page_value.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(app().getString(R.string.invalid_page_no), ShadowToast.getTextOfLatestToast());

        // The idle lets the page recycler lay out, since findViewHolderForAdapterPosition returns
        // null before layout.
        shadowOf(Looper.getMainLooper()).idle();
        results.page_count_recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        loaded(results);
        // Page entry 0 scrolls to row 0; next and previous then move by a page of ten rows.
        assertEquals(0, results.listView.getFirstVisiblePosition());
        results.next.performClick();
        loaded(results);
        assertEquals(10, results.listView.getFirstVisiblePosition());
        results.previous.performClick();
        loaded(results);
        assertEquals(0, results.listView.getFirstVisiblePosition());
    }

    @Test
    public void aRecentSearchRunsAgainInItsCategory() {
        ActivityController<SearchActivityForHome> controller = searchScreen(3);
        SearchActivityForHome screen = controller.get();
        search(screen, "bank");
        // The tab changes after the search, so the rerun below has to use the stored category
        // rather than the tab now chosen.
        screen.exams.performClick();
        // Pause and resume refresh the recent list from the database.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ListView recent = (ListView) screen.findViewById(R.id.recent_searches);
        assertEquals("bank", recent.getAdapter().getItem(0));
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("bank", started.getStringExtra("keyword"));
        // The rerun uses category 3, from "3^bank", and puts the check mark back on that category.
        assertEquals("3", started.getStringExtra("selected"));
        assertEquals(View.VISIBLE, screen.check4.getVisibility());
    }

    @Test
    public void theStarSavesTheSearchForTheSavedTab() throws Exception {
        SearchResults results = results("zebra", "1");
        View star = results.findViewById(R.id.save_search);
        // The star saves keyword and category together for the saved tab.
        star.performClick();
        assertEquals(app().getString(R.string.search_saved_successfully), ShadowToast.getTextOfLatestToast());

        SearchActivityForHome screen = searchScreen(0).get();
        // Tab 1 is the saved tab; its list has the view id follow_us.
        screen.tabLayout.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ListView saved = (ListView) screen.findViewById(R.id.follow_us);
        assertEquals(1, saved.getAdapter().getCount());
        saved.performItemClick(saved.getChildAt(0), 0, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals("zebra", started.getStringExtra("keyword"));
        assertEquals("1", started.getStringExtra("selected"));

        // A second star tap removes the saved search and leaves the saved table empty.
        star.performClick();
        assertEquals(app().getString(R.string.search_removed_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(DBHelper.getInstance(app()).getSavedKeyword().isEmpty());
    }

    @Test
    public void tappingAResultOpensItsDetail() throws Exception {
        addPosts(2, LocalApiServer.EXAMS);
        SearchResults results = results("zebra", "2");
        // Row 1 of the two results opens the detail screen.
        results.listView.getChildAt(1).performClick();
        Intent started = shadowOf(results).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), started.getComponent().getClassName());
        // 102 marks a start from search results; position, keyword and the selection (sent as
        // labels) let the detail screen page on.
        assertEquals(102, started.getIntExtra("launcher_activity", 0));
        assertEquals(1, started.getIntExtra("position", -1));
        assertEquals("zebra", started.getStringExtra("keyword"));
        assertEquals("2", started.getStringExtra("labels"));
    }

    @Test
    public void applyingTheFilterReloadsFromPageOne() throws Exception {
        addPosts(2, LocalApiServer.GOVT_JOBS);
        // A third match whose last date was three days ago, so it counts as expired.
        server.addPostJson("{\"title\":\"Zebra Warden Old Post\",\"labels\":[\"98\"],\"lastDateInDays\":-3}");
        SearchResults results = results("zebra", "1");
        // The default archive of -1 returns the two current posts and the expired one.
        assertEquals(3, results.newJobModelArrayList.size());
        results.findViewById(R.id.filter_icon).performClick();
        assertEquals(View.VISIBLE, SearchResults.filter_layout.getVisibility());
        results.expired_job_filter.performClick();
        results.expiry_sort.performClick();
        // Apply sends archive 1 and expiry sort 1 from page 1, shows only the expired post, and
        // hides the filter layout.
        results.apply_but.performClick();
        loaded(results);
        Map<String, String> sent = server.lastRequest("getSearchResult");
        assertEquals("1", sent.get("archive"));
        assertEquals("1", sent.get("sortByExpiryDate"));
        assertEquals("1", sent.get("page"));
        assertEquals(1, results.newJobModelArrayList.size());
        assertEquals("Zebra Warden Old Post", results.newJobModelArrayList.get(0).getPostTitle());
        assertEquals(View.GONE, SearchResults.filter_layout.getVisibility());
    }

    @Test
    public void archiveFollowsBothStatusBoxes() throws Exception {
        SearchResults results = results("zebra", "0");
        // With both boxes starting unchecked, the clicks trace as follows: active alone gives "0",
        // both checked give "-1", expired alone gives "1", and neither gives "-1".
        results.active_job_filter.performClick();
        assertEquals("0", SearchResults.archive);
        results.expired_job_filter.performClick();
        assertEquals("-1", SearchResults.archive);
        results.active_job_filter.performClick();
        assertEquals("1", SearchResults.archive);
        results.expired_job_filter.performClick();
        assertEquals("-1", SearchResults.archive);
    }

    @Test
    public void aFullLastPageMakesNoExtraPage() throws Exception {
        addPosts(20, LocalApiServer.GOVT_JOBS);
        SearchResults results = results("zebra", "1");
        // Each fling is made from the last row loaded so far: the one at row 9 loads page 2, and
        // the one at row 19 asks for nothing.
        for (int row : new int[]{9, 19}) {
            results.listView.setSelection(row);
            results.listView.fling(2000);
            loaded(results);
        }
        assertEquals(20, results.newJobModelArrayList.size());
        // Twenty posts fill exactly two pages, so two requests in all.
        assertEquals(2, server.hits("getSearchResult"));
    }

    @Test
    public void aNewSearchSendsTheSortAndFilterItsControlsShow() throws Exception {
        SearchResults first = results("zebra", "1");
        first.expired_job_filter.performClick();
        first.expiry_sort.performClick();
        first.apply_but.performClick();
        loaded(first);
        assertEquals("1", server.lastRequest("getSearchResult").get("archive"));

        // A new results screen sends the defaults, -1 and 0, even though the previous screen last
        // sent archive 1, and its controls show the matching choice.
        SearchResults second = results("zebra", "1");
        Map<String, String> sent = server.lastRequest("getSearchResult");
        assertEquals("-1", sent.get("archive"));
        assertEquals("0", sent.get("sortByExpiryDate"));
        assertTrue(second.latest_sort.isChecked() && !second.expired_job_filter.isChecked());
    }

    @Test
    public void applyWhileTheNextPageLoadsShowsOnlyTheNewFirstPage() throws Exception {
        addPosts(25, LocalApiServer.GOVT_JOBS);
        server.addPostJson("{\"title\":\"Zebra Warden Old Post\",\"labels\":[\"98\"],\"lastDateInDays\":-3}");
        SearchResults results = results("zebra", "1");
        // the load that a fling at the end starts; its answer waits for the main thread
        results.loadData();
        long end = System.currentTimeMillis() + 20000;
        // The server answers on its own thread in real time, so this polls the wall clock (up to
        // 20 s) until the second request arrives.
        while (server.hits("getSearchResult") < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // A further 300 ms of real time passes before the filter is applied.
        Thread.sleep(300);
        results.expired_job_filter.performClick();
        results.apply_but.performClick();
        loaded(results);
        // Only the filtered first page shows: the page 2 answer added none of its posts.
        assertEquals(1, results.newJobModelArrayList.size());
        assertEquals("Zebra Warden Old Post", results.newJobModelArrayList.get(0).getPostTitle());
    }
}
