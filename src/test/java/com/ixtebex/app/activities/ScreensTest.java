/*
 * Robolectric tests for the screens that the home drawer opens, each against a local API server
 * started before and stopped after every test. home builds a full home activity, and fromDrawer
 * clicks a drawer row and takes the intent that click starts. open checks that intent's target
 * class before building that activity from it, so each screen is reached the way a user reaches
 * it. The tests check what each screen shows, what the server was asked, and what ends up in
 * shared preferences, the clipboard or the notification channels. They also cover what happens
 * with the server stopped or the active network removed. One test points the static
 * Constants.CATEGORIES_URL at another endpoint and sets it back before opening its second screen.
 */
package com.ixtebex.app.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtebex.app.AppHost;
import com.ixtebex.app.R;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.model.MoreAppModel;
import com.ixtebex.app.model.XmlItem;
import com.ixtebex.app.services.NotificationFactory;
import com.ixtebex.server.LocalApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer's screens: jobs by category, follow us, web page, more apps, settings and the
 * privacy / about / terms pages, each opened as the drawer opens it, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Started in setUp and stopped in tearDown; followUsAndWebPage also stops it partway through
     * to test the offline path.
     */
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static HomeActivity home() {
        // A full create-start-resume build; tests that use several drawer rows keep one instance
        // and click it repeatedly.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The intent that a tap on the drawer row sends. */
    static Intent fromDrawer(HomeActivity home, int row) {
        home.findViewById(row).performClick();
        // Removes the intent from the shadow's queue, so each click must be followed by exactly
        // one read; the result is null if the click started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong target fails here with both class names shown, rather than as a cast error
        // later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Items are compared by their string form, so a null item becomes "null".
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(String.valueOf(list.getAdapter().getItem(i)));
        return names;
    }

    /** The list shown on a page (FragmentPagerAdapter keeps a page's fragment under this tag). */
    private static ListView page(JobsByCategoryActivity screen, int index) {
        // findFragmentByTag returns null for a page whose fragment was never created, and then
        // getView throws.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index)
                .getView().findViewById(R.id.category_list);
    }

    /** First open fetches the XML under the progress dialog and keeps it; later opens read it. */
    @Test
    public void jobsByCategory() throws Exception {
        HomeActivity home = home();
        final JobsByCategoryActivity screen = open(JobsByCategoryActivity.class, fromDrawer(home, R.id.categorised_jobs));
        // The progress dialog is the latest dialog shown while the category XML is fetched.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        AppHost.waitUntil(() -> shadowOf(dialog).hasBeenDismissed());
        assertEquals(1, server.hits("category.xml"));
        // The stored modified date is the marker that the fetched categories were kept.
        assertNotNull(screen.getSharedPreferences(Constants.PREF_NAME, 0).getString("categoryModifiedDate", null));

        // The category tab: the groups under 40, then their subcategories.
        List<String> categories = names(page(screen, 0));
        assertEquals("Railway", categories.get(0));
        // Five group rows followed by ten subcategory rows, with "Railway" first.
        assertEquals(5 + 10, categories.size());

        screen.findViewById(R.id.r4).performClick();
        // Radio button r4 selects pager page 3; r2 selects page 1, which is read below.
        assertEquals(3, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
        screen.findViewById(R.id.r2).performClick();
        ListView professions = page(screen, 1);
        int civil = names(professions).indexOf("Civil Engineer");
        // The click passes a null view and uses the row index for both the position and the id; a
        // missing name would give -1.
        professions.performItemClick(null, civil, civil);
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchResults.class.getName(), search.getComponent().getClassName());
        // A profession tap searches with the profession's name as the keyword.
        assertEquals("Civil Engineer", search.getStringExtra("keyword"));

        JobsByCategoryActivity again = open(JobsByCategoryActivity.class, fromDrawer(home, R.id.categorised_jobs));
        // A single idle is enough because no fetch is expected; the hit count stays at 1 and the
        // list matches the first open's.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.hits("category.xml"));
        assertEquals(categories, names(page(again, 0)));
    }

    /** Groups go by parents 37 to 40; a subcategory joins its group's list, an orphan none. */
    @Test
    public void categoryGrouping() {
        // Built without setup, so onCreate does not run and nothing is fetched; putCategories is
        // fed the JSON directly.
        JobsByCategoryActivity screen = Robolectric.buildActivity(JobsByCategoryActivity.class).get();
        // Each item has an id i, a name n and a parent p. Parents 37 to 40 fill professions,
        // qualifications, locations and categories. C1 (parent 3) joins C in locations, and A1
        // (parent 1) joins A in professions, even though C1 comes first in the input. Orphan, with
        // parent 77, lands in none of the lists.
        screen.putCategories("{\"job\":{\"it\":["
                + "{\"i\":1,\"n\":\"A\",\"p\":37},{\"i\":2,\"n\":\"B\",\"p\":38},{\"i\":3,\"n\":\"C\",\"p\":39},"
                + "{\"i\":4,\"n\":\"D\",\"p\":40},{\"i\":31,\"n\":\"C1\",\"p\":3},{\"i\":11,\"n\":\"A1\",\"p\":1},"
                + "{\"i\":9,\"n\":\"Orphan\",\"p\":77}]}}");
        assertEquals("A,A1", join(screen.professions));
        assertEquals("B", join(screen.qualifications));
        assertEquals("C,C1", join(screen.locations));
        assertEquals("D", join(screen.categories));
    }

    private static String join(List<XmlItem> items) {
        StringBuilder s = new StringBuilder();
        // A comma goes only before the second and later names; an empty list gives "".
        for (XmlItem item : items) s.append(s.length() > 0 ? "," : "").append(item.getName());
        return s.toString();
    }

    /** Follow us: the list; a tap opens the page, whose copy button copies the link; no server: the error. */
    @Test
    public void followUsAndWebPage() throws Exception {
        HomeActivity home = home();
        final FollowUsOn follow = open(FollowUsOn.class, fromDrawer(home, R.id.follow_us));
        final ListView list = follow.findViewById(R.id.listView);
        // The list's adapter is set only once the follow-us data has arrived.
        AppHost.waitUntil(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(5, list.getAdapter().getCount());
        MoreAppModel first = (MoreAppModel) list.getAdapter().getItem(0);
        assertEquals("Facebook", first.getName());

        // The row view's own click starts the web page screen.
        list.getAdapter().getView(0, null, list).performClick();
        WebViewActivity web = open(WebViewActivity.class, shadowOf(follow).getNextStartedActivity());
        // The page URL is built from the server's base URL.
        String url = server.baseUrl() + "/site/facebook";
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        web.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy button puts the loaded URL on the clipboard and shows a toast.
        assertEquals("Url copied", ShadowToast.getTextOfLatestToast());

        // With the server stopped, a new open must end on the error text instead of the list.
        server.stop();
        FollowUsOn offline = open(FollowUsOn.class, fromDrawer(home, R.id.follow_us));
        final TextView result = offline.findViewById(R.id.result_text);
        AppHost.waitUntil(() -> result.getVisibility() == View.VISIBLE);
        assertEquals(offline.getString(R.string.error), result.getText().toString());
    }

    /** More apps: pages of PAGE_SIZE, the next on a fling to the end, until the total's pages are in. */
    @Test
    public void moreAppsPages() throws Exception {
        final MoreApps apps = open(MoreApps.class, fromDrawer(home(), R.id.more_apps));
        final ListView list = apps.findViewById(R.id.listView);
        // Waits for the first page of ten and for the running flag to clear.
        AppHost.waitUntil(() -> apps.moreAppsAdapter != null && !apps.isRunning);
        assertEquals(10, apps.moreAppsAdapter.getCount());
        assertEquals("1", server.lastRequest("getMoreappNew").get("page"));

        // Each round reports a fling and then a scroll whose last visible row is the last row.
        // Rounds one and two add 10 and 3 rows; the third adds none, and the hit count of 3 shows
        // it made no request.
        for (int expected : new int[]{20, 23, 23}) {
            apps.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            int total = list.getAdapter().getCount();
            // first visible = total - 5 and visible count 5 puts the end of the list on screen.
            apps.onScroll(list, total - 5, 5, total);
            AppHost.waitUntil(() -> !apps.isRunning);
            assertEquals(expected, apps.moreAppsAdapter.getCount());
        }
        assertEquals(3, server.hits("getMoreappNew"));

        // Position 22 is the last of the 23 rows; its click passes that app's store link as
        // app_url.
        apps.moreAppsAdapter.getView(22, null, list).performClick();
        Intent web = shadowOf(apps).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(apps.arrayList.get(22).getStorelink(), web.getStringExtra("app_url"));
    }

    /** Settings: both switches start on and keep what is set; notifications follow them; the two links. */
    @Test
    public void settings() throws Exception {
        HomeActivity home = home();
        Settings settings = open(Settings.class, fromDrawer(home, R.id.settings));
        SwitchCompat ring = settings.findViewById(R.id.switchButton_ring);
        SwitchCompat vibrate = settings.findViewById(R.id.switch1_vibrate);
        assertTrue(ring.isChecked());
        assertTrue(vibrate.isChecked());
        // Ring goes off; vibrate goes off and back on, so only the ring setting changes.
        ring.performClick();
        vibrate.performClick();
        vibrate.performClick();

        // A second open must read back what the first one set: ring off, vibrate on.
        settings = open(Settings.class, fromDrawer(home, R.id.settings));
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switchButton_ring)).isChecked());
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch1_vibrate)).isChecked());

        // Ringer on normal: with the ring switch off the new-post channel gets no lights.
        ((AudioManager) settings.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // With the ringer on normal and the ring switch off, a new-post notification for a count
        // of 2 is raised.
        NotificationFactory.openNotification(settings, null, NotificationFactory.NotificationType.Custom,
                new JSONObject().put("jobCount", "2"));
        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) expects the new-post channel to be the first one registered.
        NotificationChannel channel = nm.getNotificationChannels().get(0);
        assertFalse(channel.shouldShowLights());

        // Each link opens an ACTION_VIEW intent with the configured URL as its data.
        settings.findViewById(R.id.goto_app).performClick();
        Intent app = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Constants.DOWNLOAD_APP_URL, app.getDataString());
        settings.findViewById(R.id.goto_website).performClick();
        assertEquals(Constants.WEBSITE_URL, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    /** Privacy policy, about us, terms of use: title and the page's HTML; offline the retry image. */
    @Test
    public void infoPages() throws Exception {
        HomeActivity home = home();
        // Titles and drawer rows line up by index: privacy policy, about us, terms of use.
        String[] titles = {"Privacy Policy", "About Us", "Terms of Use"};
        int[] rows = {R.id.privacy_policy, R.id.about_us, R.id.terms_of_use};
        for (int i = 0; i < 3; i++) {
            PrivacyAboutTermsActivity page = open(PrivacyAboutTermsActivity.class, fromDrawer(home, rows[i]));
            final WebView web = page.findViewById(R.id.web_view);
            // The web view is shown only once the page's HTML has been loaded into it.
            AppHost.waitUntil(() -> web.getVisibility() == View.VISIBLE);
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            // The loaded HTML contains the title as an h2 heading.
            assertTrue(shadowOf(web).getLastLoadData().data.contains("<h2>" + titles[i] + "</h2>"));
        }

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be given back after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the screen behave as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        PrivacyAboutTermsActivity page = open(PrivacyAboutTermsActivity.class, fromDrawer(home, R.id.about_us));
        final WebView web = page.findViewById(R.id.web_view);
        View retry = page.findViewById(R.id.no_internet);
        // Offline, the retry image is visible right after setup.
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Still three hits, one per earlier page, so the offline open made no request.
        assertEquals(3, server.hits("aboutus") + server.hits("privacypolicy") + server.hits("termsofuse"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the retry tap loads the page and hides the retry image.
        retry.performClick();
        AppHost.waitUntil(() -> web.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<h2>About Us</h2>"));
    }

    @Test
    public void aCategoryDocumentOfAnotherShapeIsNotKeptAndTheNextOpenFetchesAgain() throws Exception {
        String categoriesUrl = Constants.CATEGORIES_URL;
        // Points the category fetch at an endpoint whose document has another shape.
        Constants.CATEGORIES_URL = server.serverUrl() + "followUsList";
        JobsByCategoryActivity screen = Robolectric.buildActivity(JobsByCategoryActivity.class).setup().get();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.waitUntil(() -> shadowOf(dialog).hasBeenDismissed());
        assertEquals(1, server.hits("followUsList"));
        // A document of the wrong shape leaves no modified date stored.
        assertEquals(null, screen.getSharedPreferences(Constants.PREF_NAME, 0).getString("categoryModifiedDate", null));

        // Set back before the second screen is built, so that screen fetches the real category
        // document.
        Constants.CATEGORIES_URL = categoriesUrl;
        JobsByCategoryActivity again = Robolectric.buildActivity(JobsByCategoryActivity.class).setup().get();
        final Dialog fetching = ShadowDialog.getLatestDialog();
        AppHost.waitUntil(() -> shadowOf(fetching).hasBeenDismissed());
        // category.xml is fetched on this second open because nothing was kept from the first.
        assertEquals(1, server.hits("category.xml"));
        assertEquals("Railway", names(page(again, 0)).get(0));
    }
}
