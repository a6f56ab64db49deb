/*
 * Robolectric tests that open the detail screen from each of its four starting points, against a
 * local API server started before and stopped after every test. Each test first builds the home
 * screen and waits until its list holds ten rows. It then reaches the detail screen by tapping a
 * home row, a search result, a recently viewed entry or a related post. openDetail passes the
 * started intent through a Parcel before building NewDetailActivity, so every extra must survive
 * parcelling. The swipe helpers wait until the pager holds the wanted page and that page's content
 * is filled. The assertions then read the "n/total" counter, check that the posts are distinct,
 * and compare the server's hit counts and last request parameters.
 */
package com.ixtebex.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.app.AppHost;
import com.ixtebex.app.R;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.fragments.DetailPagerFragment;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.model.RecentlyViewedModel;
import com.ixtebex.app.services.firebase.MyFireBaseInstanceIDService;
import com.ixtebex.server.LocalApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen as each place opens it: the home page (101), search results (102), recently
 * viewed (103) and a related post (104), against the local API server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewDetailActivityTest {

    /**
     * Made fresh in openHome and stopped in stopServer; tests read its per-endpoint hit counts and
     * the parameters of the last request to each endpoint.
     */
    private LocalApiServer server;
    /**
     * Built once per test; homeList and recentlyViewedIds read through it, so the recently viewed
     * check uses this activity's database instance.
     */
    private HomeActivity home;

    @Before
    public void openHome() throws Exception {
        server = AppHost.startServer();
        // The instance-ID service is created and given one start command with its event intent
        // before the home screen exists.
        Robolectric.buildService(MyFireBaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Advances the main looper by three seconds of virtual time so that posts the home screen
        // delayed during setup get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // rows unwraps any header adapter so that only the data rows are counted, and it can be
        // null before an adapter is set, hence the null check first.
        AppHost.waitUntil(() -> rows(homeList()) != null && rows(homeList()).getCount() == 10);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fromHomePageSwipesThroughAllPostsPagingByLabelWithThePageValues() throws Exception {
        // The last row of the first page: the next page is asked for at once.
        NewDetailActivity detail = tapRow(home, homeList(), 9);
        // The counter is the zero-based position plus one over the total, so row 9 shows 10 of 38.
        assertEquals("10/38", counter(detail));

        // Visits positions 10 to 37 in turn; each one must already be in the pager, so each page
        // fetch has to finish before its posts are reached.
        swipeToEnd(detail, 10, 38);
        assertAllDistinct(detail.newJobModels, 38);
        assertEquals(3, server.hits("getlabelpost"));
        // fields keeps the order of the names given, so the list compares label id, archive, sort
        // flag, filter labels, page and page size position by position; a missing parameter shows
        // up as null.
        assertEquals(Arrays.asList("1724", "0", "0", "", "3", "10"), fields(server.lastRequest("getlabelpost"),
                "labelid", "archive", "sortByExpiryDate", "FilterLabels", "page", "pagesize"));
    }

    @Test
    public void fromSearchResultsPagesOnWithTheNextSearchPage() throws Exception {
        NewDetailActivity detail = firstSearchResult();
        // Result 0 is tapped, so the counter starts at 1 of 26.
        assertEquals("1/26", counter(detail));

        swipeToEnd(detail, 1, 26);
        assertAllDistinct(detail.newJobModels, 26);
        // Page 1 by the results screen, pages 2 and 3 by the detail screen.
        assertEquals(3, server.hits("getSearchResult"));
        // The keyword is the one firstSearchResult searched for.
        assertEquals(Arrays.asList("recruitment", "3"), fields(server.lastRequest("getSearchResult"), "keyword", "page"));
    }

    @Test
    public void saveUnsaveTextSizeShareAndBack() throws Exception {
        NewDetailActivity detail = tapRow(home, homeList(), 0);
        // Kept before any swipe, because current(detail) follows the page that is shown.
        String postid = current(detail).postid;
        TextView save = (TextView) detail.findViewById(R.id.save_text);
        assertEquals(detail.getString(R.string.save_job), save.getText().toString());

        save.performClick();
        assertEquals(detail.getString(R.string.saved), save.getText().toString());
        assertEquals(detail.getString(R.string.job_added_successfully), ShadowToast.getTextOfLatestToast());
        assertTrue(DBHelper.getInstance(detail).ifSavedJobExist(postid));
        // The save label follows the page shown: the unsaved neighbour shows save_job, and going
        // back to position 0 shows saved again.
        swipeTo(detail, 1);
        assertEquals(detail.getString(R.string.save_job), save.getText().toString());
        swipeTo(detail, 0);
        assertEquals(detail.getString(R.string.saved), save.getText().toString());
        save.performClick();
        assertEquals(detail.getString(R.string.save_job), save.getText().toString());
        assertEquals(detail.getString(R.string.job_removed_successfully), ShadowToast.getTextOfLatestToast());
        assertFalse(DBHelper.getInstance(detail).ifSavedJobExist(postid));

        // The text view belongs to the current page's fragment, not to the activity.
        TextView content = (TextView) current(detail).getView().findViewById(R.id.detail_content);
        float size = content.getTextSize();
        // One step up and one step down must cancel out, within a 0.01 px tolerance.
        detail.findViewById(R.id.a_plus).performClick();
        assertTrue(content.getTextSize() > size);
        detail.findViewById(R.id.a_minus).performClick();
        assertEquals(size, content.getTextSize(), 0.01f);

        detail.findViewById(R.id.img_share).performClick();
        // The share tap starts an activity whose intent carries the send intent under
        // EXTRA_INTENT; the assertions read that inner intent.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String title = ((TextView) current(detail).getView().findViewById(R.id.detail_title)).getText().toString();
        assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the title, a blank line, then the server's share URL for this post.
        assertEquals(title + "\n\n" + server.shareUrl(postid), send.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void fromRecentlyViewedFetchesPostsOnceWithoutPagingAndRecordsEachOnce() throws Exception {
        // Opened from home so that viewing three posts fills the recently viewed table for the
        // second half of the test.
        NewDetailActivity detail = tapRow(home, homeList(), 0);
        // Kept to compare with the same post when it is reopened from the recently viewed list.
        String shown = content(detail);
        swipeTo(detail, 1);
        swipeTo(detail, 2);
        // The ids are collected in the order viewed; the table must hold exactly this order.
        List<String> viewed = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            viewed.add(detail.newJobModels.get(i).getPostId());
        }
        detail.findViewById(R.id.back).performClick();
        // The neighbour made ahead of time (position 3) is not recorded.
        assertEquals(viewed, recentlyViewedIds());

        // Snapshot, so that only the requests made by the reopened screen are counted.
        int fetched = server.hits("getNewPost");
        Activity recent = Robolectric.buildActivity(RecentlyViewed.class).setup().get();
        ListView list = (ListView) recent.findViewById(R.id.recent_viewed);
        // The row view is built with no recycled view and clicked through the list at position 0
        // with id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        NewDetailActivity again = openDetail(recent);
        // Three recently viewed posts give a total of 3, with no paging beyond them.
        assertEquals("1/3", counter(again));

        // Five visits forward and back over three posts; the fetch count below shows that a
        // revisit fetches nothing new.
        for (int position : new int[]{1, 2, 1, 0}) {
            swipeTo(again, position);
            assertEquals((position + 1) + "/3", counter(again));
        }
        assertEquals(shown, content(again));
        // Three getNewPost requests for three posts despite five page visits, one per post.
        assertEquals(3, server.hits("getNewPost") - fetched);
        assertNotNull(DBHelper.getInstance(again).getPageJsonByID(viewed.get(0)));
        assertEquals(0, server.hits("getlabelpost") + server.hits("getSearchResult"));
        // The related-posts request made by this screen asked for page 0.
        assertEquals("0", server.lastRequest("getRelatedPost").get("page"));
        // Reviewing the same posts adds no second entry and keeps the order.
        assertEquals(viewed, recentlyViewedIds());
    }

    @Test
    public void fromRelatedPostPagesByTheOpenedPostsId() throws Exception {
        NewDetailActivity detail = tapRow(home, homeList(), 2);
        final DetailPagerFragment page = current(detail);
        // Final because the waitUntil lambda below reads it.
        final LinearLayout related = (LinearLayout) page.getView().findViewById(R.id.detail_related_list);
        // Waits until the related list has built all ten child rows before one is tapped.
        AppHost.waitUntil(() -> related.getChildCount() == 10);
        related.getChildAt(0).performClick();
        // The related tap starts the new detail screen from the first detail screen, so its
        // started intents are read.
        NewDetailActivity relatedDetail = openDetail(detail);
        assertEquals("1/21", counter(relatedDetail));

        swipeToEnd(relatedDetail, 1, 21);
        assertAllDistinct(relatedDetail.newJobModels, 21);
        // Paging by the opened post's id never brings that post itself back into the pager.
        for (NewJobModel post : relatedDetail.newJobModels) {
            assertFalse(post.getPostId().equals(page.postid));
        }
    }

    // ------------------------------------------------------------------ helpers

    private ListView homeList() {
        return (ListView) home.findViewById(R.id.listview);
    }

    private static ListAdapter rows(ListView list) {
        // ListView wraps its adapter in HeaderViewListAdapter once headers or footers are added,
        // and that wrapper's count includes them; this returns the data adapter underneath.
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps the row as the user does and opens the detail screen that the tap starts. */
    private static NewDetailActivity tapRow(Activity from, ListView list, int position) throws Exception {
        // A row view built with a null convertView is clicked directly; performClick runs only a
        // listener set on that view, not the ListView's item listener.
        rows(list).getView(position, null, list).performClick();
        return openDetail(from);
    }

    /** Opens the started detail screen with its intent as the system hands it on (parcelled). */
    private static NewDetailActivity openDetail(Activity from) throws Exception {
        // Takes the next started intent off the shadow's queue; it is null when nothing was
        // started, which fails on getComponent.
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewDetailActivity.class.getName(), sent.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // The read must start from position 0 after the write; recycle returns the parcel to the
        // pool once the copy is made.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        final NewDetailActivity detail = Robolectric.buildActivity(NewDetailActivity.class, delivered).setup().get();
        // A page counts as loaded once its fragment has a view and the content text is not empty.
        AppHost.waitUntil(() -> current(detail).getView() != null && content(detail).length() > 0);
        return detail;
    }

    private static DetailPagerFragment current(NewDetailActivity detail) {
        return (DetailPagerFragment) detail.getCurrentFragment();
    }

    private static String content(NewDetailActivity detail) {
        return ((TextView) current(detail).getView().findViewById(R.id.detail_content)).getText().toString();
    }

    private static String counter(NewDetailActivity detail) {
        return ((TextView) detail.findViewById(R.id.counter)).getText().toString();
    }

    private static void swipeTo(final NewDetailActivity detail, final int position) throws Exception {
        // Paged-in posts widen the pager's count, so this waits for the page that holds the target
        // position.
        AppHost.waitUntil(() -> detail.viewPager.getAdapter().getCount() > position);
        // false switches without the smooth-scroll animation, so the current item changes at once.
        detail.viewPager.setCurrentItem(position, false);
        AppHost.waitUntil(() -> current(detail).getView() != null && content(detail).length() > 0);
    }

    /** Swipes from position from to the last post, checking the counter on each. */
    private static void swipeToEnd(NewDetailActivity detail, int from, int total) throws Exception {
        // from is inclusive and total exclusive, so the last position visited is total - 1, shown
        // as total/total.
        for (int position = from; position < total; position++) {
            swipeTo(detail, position);
            assertEquals((position + 1) + "/" + total, counter(detail));
        }
    }

    private static void assertAllDistinct(List<NewJobModel> posts, int total) {
        HashSet<String> ids = new HashSet<>();
        for (NewJobModel post : posts) {
            ids.add(post.getPostId());
        }
        assertEquals(total, posts.size());
        // The size check catches extra or missing posts and the set check catches repeats: 38
        // posts with one id twice give a set of 37.
        assertEquals(total, ids.size());
    }

    private static List<String> fields(java.util.Map<String, String> request, String... names) {
        List<String> values = new ArrayList<>();
        for (String name : names) {
            values.add(request.get(name));
        }
        return values;
    }

    private List<String> recentlyViewedIds() {
        List<String> ids = new ArrayList<>();
        // The ids come out in the order DBHelper returns the recently viewed jobs.
        for (RecentlyViewedModel model : DBHelper.getInstance(home).getRecentlyViewedJobs()) {
            ids.add(model.getPostId());
        }
        return ids;
    }

    @Test
    public void aSearchPageAnsweredWithAnErrorIsAskedAgain() throws Exception {
        final NewDetailActivity detail = firstSearchResult();

        // From here on, every getSearchResult request gets an error answer until this is turned
        // off.
        server.setFailing("getSearchResult", true);
        swipeTo(detail, 8);
        // Position 8 of the ten loaded posts starts the page 2 request; the wait covers both the
        // hit and the end of the running load.
        AppHost.waitUntil(() -> server.hits("getSearchResult") == 2 && !detail.isRunning);
        assertEquals("2", server.lastRequest("getSearchResult").get("page"));
        server.setFailing("getSearchResult", false);
        // Leaving position 8 and coming back asks for the page again.
        swipeTo(detail, 7);
        swipeTo(detail, 8);
        AppHost.waitUntil(() -> server.hits("getSearchResult") == 3 && !detail.isRunning);
        // The retry again asks for page 2, so the failed answer did not move the page on.
        assertEquals("2", server.lastRequest("getSearchResult").get("page"));
        // After the retry the remaining posts page in normally up to 26.
        swipeToEnd(detail, 9, 26);
        assertAllDistinct(detail.newJobModels, 26);
    }

    /** Searches "recruitment" and opens the first result. */
    private NewDetailActivity firstSearchResult() throws Exception {
        // The same extras the results screen reads: the keyword and the category selection as a
        // string.
        Intent search = new Intent(home, SearchResults.class)
                .putExtra("keyword", "recruitment").putExtra("selected", "0");
        SearchResults results = Robolectric.buildActivity(SearchResults.class, search).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.listview);
        AppHost.waitUntil(() -> rows(list) != null && rows(list).getCount() == 10);
        return tapRow(results, list, 0);
    }
}
