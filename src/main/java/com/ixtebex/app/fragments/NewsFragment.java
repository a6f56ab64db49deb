/*
 * Shows news posts as a list in pages of ten rows, with a swipeable banner of featured posts as
 * the list header, a page-number strip kept in step with scrolling, and a check for newer posts
 * every 15 minutes. The first view of a session with a network fetches from the server, and later
 * views show the database cache at once and then ask for newer posts. GetBottomLabelPosts appends
 * older posts after lastPostId, GetTopLabelPosts puts newer ones in front, and GetFeaturePosts
 * refreshes the stored features and the banner. Results land on the main thread in
 * newJobModelArrayList, which backs the list adapter.
 */
package com.ixtebex.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.activities.HomeActivity;
import com.ixtebex.app.adapters.CustomAdapter;
import com.ixtebex.app.adapters.NewJobAlertAdapter;
import com.ixtebex.app.adapters.ViewPagerAdapterHomeScreenBanner;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.model.RowModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, page-strip and scroll listener, so onClick, onItemClick and both scroll
 * callbacks read and change the same fields below.
 */
public class NewsFragment extends Fragment implements View.OnClickListener, CustomAdapter.OnItemClickListener, AbsListView.OnScrollListener {
    /**
     * Built in onCreateView and used synchronously by both request helpers from AsyncTask
     * background threads.
     */
    private OkHttpClient client;
    ListView listView;
    View footerView;
    NewJobAlertAdapter newJobAlertAdapter;
    EditText enter_page_value;
    /**
     * Backs newJobAlertAdapter. Bottom loads append to it and top loads rebuild it with the new
     * posts first, always in place, so the adapter built on it only needs a refresh.
     */
    ArrayList<NewJobModel> newJobModelArrayList;
    ImageView next, previous;
    RecyclerView page_count_recycler;
    RelativeLayout page_relative_layout;
    FrameLayout fab;
    CustomAdapter customAdapter;
    TextView page_count, scroll_up_text, result_text;

    /**
     * True from a bottom load's onPreExecute until its onPostExecute. While it is set, onScroll
     * starts no further bottom load and the no-page-checked fallback in nextPreviousArrowClick is
     * skipped.
     */
    Boolean isRunning = false;

    RelativeLayout lists_layout;
    FrameLayout frame_layout;

    private DBHelper dbHelper;
    /**
     * Last state reported to onScrollStateChanged; onScroll starts a bottom load only while it
     * equals SCROLL_STATE_FLING.
     */
    int currentScrollState;
    Timer timer;

    /**
     * One RowModel per page of ten rows, numbered from 1, with at most one checked. Every pager
     * change clears and rebuilds it and then notifies customAdapter.
     */
    ArrayList<RowModel> stringArrayListForPagination = new ArrayList<RowModel>();
    /**
     * Set by the next arrow so that the idle callback after the scroll it starts does not
     * overwrite the chosen page; onScrollStateChanged clears it at that idle state.
     */
    boolean isNextButton = false;
    public ProgressBar progressBar;
    ImageView noInternet;

    /**
     * Compare date of the top post, handed to each new list adapter; it stays null until it is set
     * from the cache or a top refresh.
     */
    String lastCompareDate = null;
    String labelId = "90";
    public String archive = "0";
    public String sortByExpiryDate = "0";
    public String filterLabels = "";

    /**
     * Paging cursors sent as postid. lastPostId is the bottom post, used to load older posts, and
     * firstPostId is the top one, used to load newer posts. "0" means no post yet, and
     * labelPostParams then sends fromBottom as "0" too.
     */
    public String lastPostId = "0";
    public String firstPostId = "0";
    /**
     * Number of posts added by the last top load. onScroll hides the scroll-up prompt once the
     * visible rows end inside that block and then resets it to 0.
     */
    private int newJobsCount = 0;

    /**
     * Coordinates the first two loads: 1 at view creation, 2 once the banner has loaded, 3 once a
     * bottom load has finished. Whichever of the two finishes second shows lists_layout and hides
     * the progress bar; applyFilter sets 2 so that its bottom load does this.
     */
    int featureJobsLoadingStatus;

    /**
     * Rows shown in the banner; loadDataInBanner clears this list and refills it from the database
     * each time.
     */
    ArrayList<NewJobModel> featureJobsArrayList = new ArrayList<>();
    private ViewPager viewPagerBanner;

    public NewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The filter fields are reset here so that every new view starts unfiltered.
        View view = inflater.inflate(R.layout.fragment_govt_jobs_fragmnet, container, false);
        Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        // At this point neither the banner nor the first bottom load has finished.
        featureJobsLoadingStatus = 1;
        archive = "0";
        sortByExpiryDate = "0";
        filterLabels = "";
        scroll_up_text = view.findViewById(R.id.scroll_up_text);
        scroll_up_text.startAnimation(startAnimation);
        scroll_up_text.setOnClickListener(this);
        dbHelper = DBHelper.getInstance(getContext());
        newJobModelArrayList = new ArrayList<>();
        // Connects and writes may wait up to 90 seconds and reads up to 180 seconds before the
        // call throws; the request helpers catch that and return null.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        page_relative_layout = view.findViewById(R.id.page_relative_layout);
        fab = view.findViewById(R.id.fab);
        enter_page_value = view.findViewById(R.id.enter_page_value);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.prev);
        page_count_recycler = view.findViewById(R.id.page_count_recycler);
        page_count = view.findViewById(R.id.page_count);
        // initPager uses page_relative_layout, fab, the arrows and the strip, so it can run only
        // after those views are found above.
        initPager();

        listView = view.findViewById(R.id.listview);

        // Any touch on the list hides the page panel and brings back the fab. Returning false
        // leaves the event to the list, so it still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                page_relative_layout.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
                return false;
            }
        });
        result_text = view.findViewById(R.id.result_text);
        lists_layout = view.findViewById(R.id.lists_layout);
        // The list stays hidden behind the progress bar until data arrives from the cache or the
        // server.
        lists_layout.setVisibility(View.INVISIBLE);
        noInternet = view.findViewById(R.id.no_internet);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The banner, its dots and its frame live in a list header, so list position 0 is the
        // banner and posts start at 1; the paging arithmetic elsewhere subtracts this header.
        View header = inflater.inflate(R.layout.latestnewjob_listview_header, null);
        viewPagerBanner = header.findViewById(R.id.viewPagerBanner);
        viewPagerBanner.setPageMargin(10);
        frame_layout = header.findViewById(R.id.frame_layout);
        frame_layout.setVisibility(View.GONE);
        TabLayout tabLayout = header.findViewById(R.id.tabDots);
        // Passing true lets the dots repopulate when the banner adapter is set or changes.
        tabLayout.setupWithViewPager(viewPagerBanner,true);

        listView.addHeaderView(header);
        noInternet.setOnClickListener(this);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loading row shown under the list during a bottom load; onScroll adds it and the load
        // removes it when it ends.
        footerView = layoutInflater.inflate(R.layout.footerview, null, false);
        listView.setOnScrollListener(this);


        // The first view of the session with a network goes to the server. Otherwise the cache is
        // shown at once, and only the features are refreshed here, because LoadDataInListsFromDb
        // itself asks for newer posts and, when the cache is empty, for the first batch.
        if (MyApplication.NewsFirstLoad && Utility.isNetworkAvailable(getContext())) {
            ArrayList<NewJobModel> dbList = new ArrayList<>(dbHelper.getNewsPosts());
            // Only the first cached row is read, for its compare date; with an empty cache
            // lastCompareDate stays null.
            for (NewJobModel m : dbList) {
                lastCompareDate = m.getCompareDate();
                break;
            }

            // Cursors and adapter are reset so that the bottom load asks from the start and its
            // onPostExecute builds a fresh adapter.
            lastPostId = "0";
            firstPostId = "0";
            newJobAlertAdapter = null;
            // Features and the first batch load in parallel, and featureJobsLoadingStatus decides
            // which of them reveals the list.
            new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        } else {
            loadDataInBanner();
            LoadDataInListsFromDb();
            if (Utility.isNetworkAvailable(getContext())) {
                new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
            }
        }
        // The refresher starts on both paths and is cancelled in onDestroyView.
        initPageRefresher();
        return view;
    }

    /**
     * Rebuilds the banner from the stored features, then takes its turn in the
     * featureJobsLoadingStatus handshake.
     */
    void loadDataInBanner() {
        featureJobsArrayList.clear();
        ArrayList<NewJobModel> dbFeatureJobList = new ArrayList<>(dbHelper.getFeatureNews());
        for (NewJobModel m : dbFeatureJobList) {
            NewJobModel newJobModel1 = new NewJobModel();
            newJobModel1.setPostTitle(m.getPostTitle());
            newJobModel1.setPostDescription(m.getPostDescription());
            newJobModel1.setPostId(m.getPostId());
            newJobModel1.setPostRowId(m.getPostRowId());
            newJobModel1.setPostPublishSeconds(m.getPostPublishSeconds());
            newJobModel1.setPostPublishDate(m.getPostPublishDate());
            newJobModel1.setPostExpireDate(m.getPostExpireDate());
            newJobModel1.setPostTotalRows(m.getPostTotalRows());
            newJobModel1.setPostIconUrl(m.getPostIconUrl());
            newJobModel1.setPostLocation(m.getPostLocation());
            newJobModel1.setPostPosition(m.getPostPosition());
            newJobModel1.setPostVacancy(m.getPostVacancy());
            newJobModel1.setCompareDate(m.getCompareDate());
            newJobModel1.setBannerImageUrl(m.getBannerImageUrl());
            newJobModel1.setPostCategory(m.getPostCategory());
            featureJobsArrayList.add(newJobModel1);
        }
        // A non-empty list shows the banner frame and an empty one hides it, so no blank banner
        // appears above the posts.
        if (featureJobsArrayList.size() > 0) {
            if (frame_layout.getVisibility() == View.GONE) {
                frame_layout.setVisibility(View.VISIBLE);
            }
            // The existing adapter was created with this same featureJobsArrayList object, so
            // after the refill a refresh is enough.
            if (viewPagerBanner.getAdapter() != null) {
                viewPagerBanner.getAdapter().notifyDataSetChanged();
            } else {
                ViewPagerAdapterHomeScreenBanner viewPagerAdapterHomeScreenBanner = new ViewPagerAdapterHomeScreenBanner(getContext(), featureJobsArrayList);
                viewPagerBanner.setAdapter(viewPagerAdapterHomeScreenBanner);
            }
        } else {
            frame_layout.setVisibility(View.GONE);
        }
        // If a bottom load has already finished (3), the list is shown now; otherwise the banner
        // is marked done (2) so that the load shows the list when it ends.
        if (featureJobsLoadingStatus != 3) {
            featureJobsLoadingStatus = 2;
        } else {
            lists_layout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // An adapter on the list means newJobAlertAdapter has been set, so the rows are redrawn
        // with the current data on return.
        if (listView.getAdapter() != null) {
            newJobAlertAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts its own refresher, so this view's one stops with it.
        timer.cancel();
    }

    /*checks for new posts every 15 minutes*/
    void initPageRefresher() {
        // The handler is created on the main thread, so the timer's background thread posts each
        // check back to it; the list and AsyncTask.execute are used from the main thread.
        final Handler handler = new Handler();

        timer = new Timer();

        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // Before each check the newest post becomes the cursor, and with an
                            // empty list nothing is requested. Any exception in the check is
                            // swallowed, so a failed check is skipped without a crash.
                            if (newJobModelArrayList.size() > 0) {
                                firstPostId = newJobModelArrayList.get(0).getPostId();
                                lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
                                new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");// load new jobs
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // The first check runs 15 minutes after the view is created and then every 15 minutes;
        // nothing is scheduled if the fragment is not attached.
        if (isAdded()) {
            timer.schedule(doAsynchronousTask, 15 * 60 * 1000, 15 * 60 * 1000); //Update after 15 min
        }
    }

    /**
     * Counts pages of ten posts. The list's wrapped adapter counts header and footer rows too, so
     * they are taken off before rounding up. Example: banner, loading footer and 23 posts give 25
     * − 2 = 23, and 23 % 10 = 3, so 2 + 1 = 3 pages. 20 posts give 2 pages, and no adapter gives
     * 0.
     */
    int getLastPageNoOfCurrentList() {
        int PAGE_NO = 0;
        if (listView.getAdapter() != null) {
            PAGE_NO = listView.getAdapter().getCount();
            int header = listView.getHeaderViewsCount();
            int footer = listView.getFooterViewsCount();
            if (listView.getHeaderViewsCount() != 0 || listView.getFooterViewsCount() != 0) {
                PAGE_NO = PAGE_NO - header - footer;
            }
            if (PAGE_NO % 10 == 0) {
                PAGE_NO = PAGE_NO / 10;
            } else {
                PAGE_NO = PAGE_NO / 10 + 1;
            }
        }
        return PAGE_NO;
    }

    /**
     * Wires up the page strip and its controls. The strip's adapter is built on
     * stringArrayListForPagination, which later code rebuilds in place. Panel and fab both start
     * hidden until the user touches the list.
     */
    void initPager() {
        customAdapter = new CustomAdapter(stringArrayListForPagination, this);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        page_count_recycler.setLayoutManager(horizontalLayoutManager);
        page_count_recycler.setAdapter(customAdapter);
        page_relative_layout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        enter_page_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's done action is handled; other actions, or a detached
                // fragment, return false so that the default handling runs.
                if (isAdded()) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        int PAGE_NO = getLastPageNoOfCurrentList(); /*List total pages*/
                        int pageToGo = 0;
                        String edittextvalue = enter_page_value.getText().toString().trim();
                        // Empty or non-numeric text leaves pageToGo at 0, which the range check
                        // below rejects with a toast.
                        if (!edittextvalue.isEmpty() && Utility.isNumeric(edittextvalue)) {
                            pageToGo = Integer.parseInt(edittextvalue);
                        }
                        if (pageToGo <= stringArrayListForPagination.size() + 1 && pageToGo > 0) { /*stringArrayListForPagination.size() + 1 is used as we load new jobs at worst case. to go last page.*/
                            // Page n starts at list position (n − 1) × 10, so page 3 goes to
                            // position 20.
                            int positionToMove = pageToGo * 10 - 10;
                            // The page just past the last loaded one is scrolled to smoothly, and
                            // any other page is jumped to directly.
                            if (pageToGo == stringArrayListForPagination.size() + 1) {
                                listView.smoothScrollToPosition(positionToMove);
                            } else {
                                listView.setSelection(positionToMove);
                            }
                            // Every entry is recreated, so the checked flag ends up only on the
                            // entry at index pageToGo − 1, if that index is below PAGE_NO.
                            stringArrayListForPagination.clear();
                            for (int i = 0; i < PAGE_NO; i++) {
                                RowModel stringModel = new RowModel();
                                stringModel.setPageNo(String.valueOf(i + 1));
                                if (i == pageToGo - 1) {
                                    stringModel.setChecked(true);
                                } else {
                                    stringModel.setChecked(false);
                                }
                                stringArrayListForPagination.add(stringModel);
                            }
                            customAdapter.notifyDataSetChanged();
                            page_count_recycler.scrollToPosition(pageToGo - 1);
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.invalid_page_no), Toast.LENGTH_SHORT).show();
                        }
                        // hide virtual keyboard
                        View currentFocus = getActivity().getCurrentFocus();
                        // With no focused view there is no window token to pass, so the keyboard
                        // is left alone.
                        if (currentFocus != null) {
                            InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                        }
                        // Returning true consumes the done action, so the editor does not also
                        // apply its default handling.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Moves the checked page one step for the arrow with this id, then rebuilds the strip and
     * scrolls the list to that page. Example with 3 pages and index 1 checked: next gives index 2
     * and setSelection(20), and prev gives index 0 and setSelection(0).
     */
    void nextPreviousArrowClick(int id) {
        int PAGE_NO = getLastPageNoOfCurrentList(); /*List total pages*/
        int position = 0;
        Boolean isUpdateList = false;
        Boolean isChecked = false;
        // If more than one entry is checked, the last one wins; isChecked records whether any page
        // is checked at all.
        for (int i = 0; i < stringArrayListForPagination.size(); i++) {
            if (stringArrayListForPagination.get(i).getChecked()) {
                position = i;
                isChecked = true;
            }
        }
        if (id == R.id.next) {
            // Next may step to index PAGE_NO, one past the last page, and the scroll below treats
            // that as a move toward the end of the list.
            if (position < PAGE_NO && isChecked) {
                position = position + 1;
                isUpdateList = true;
            }
        } else if (id == R.id.prev) {
            if (position > 0 && isChecked) {
                position = position - 1;
                isUpdateList = true;
            }
        }
        // With no page checked and no bottom load running, either arrow selects the last page
        // instead.
        if (!isChecked && !isRunning) {
            position = PAGE_NO - 1;
            isUpdateList = true;
        }
        if (isUpdateList) {
            stringArrayListForPagination.clear();
            for (int i = 0; i < PAGE_NO; i++) {
                RowModel stringModel = new RowModel();
                stringModel.setPageNo(String.valueOf(i + 1));
                if (i == position) {
                    stringModel.setChecked(true);
                } else {
                    stringModel.setChecked(false);
                }
                stringArrayListForPagination.add(stringModel);
            }
            customAdapter.notifyDataSetChanged();
            Log.e("nextPreviousArrowClick", " checkpos " + position + " PAGE_NO " + PAGE_NO + " stringArrayListForPagination.size() " + stringArrayListForPagination.size());
            int positionToMove = 0;
            // Stepping past the last page has no strip entry, so none is checked. With 3 pages,
            // index 3 smooth-scrolls toward position (3 + 1) × 10 = 40.
            if (position == PAGE_NO && id == R.id.next && position >= stringArrayListForPagination.size()) {
                positionToMove = (position + 1) * 10; // prepare for for 11 jobs
                listView.smoothScrollToPosition(positionToMove);
            } else {
                positionToMove = (position + 1) * 10 - 10;
                listView.setSelection(positionToMove);
            }
            // The strip scrolls so that the chosen page number is in view.
            page_count_recycler.scrollToPosition(position);
        }
    }

    /**
     * Called by the page strip with the tapped entry's index. That page alone is checked and the
     * list jumps to its first row, so index 1 moves to position 10.
     */
    @Override
    public void onItemClick(View view, int position) {
        int PAGE_NO = getLastPageNoOfCurrentList(); /*List total pages*/
        int positionToMove = (position + 1) * 10 - 10;
        Log.e("onItemClick", String.valueOf(position));
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel stringModel = new RowModel();
            stringModel.setPageNo(String.valueOf(i + 1));
            if (i == position) {
                stringModel.setChecked(true);
            } else {
                stringModel.setChecked(false);
            }
            stringArrayListForPagination.add(stringModel);
        }
        customAdapter.notifyDataSetChanged();

        listView.setSelection(positionToMove);
    }

    /**
     * Rebuilds the strip with the last page checked and scrolled into view; 23 posts give three
     * entries with "3" checked, and an empty list leaves the strip empty.
     */
    void showPagination() {
        int PAGE_NO = getLastPageNoOfCurrentList(); /*List total pages*/
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel stringModel = new RowModel();
            stringModel.setPageNo(String.valueOf(i + 1));
            if (i + 1 == PAGE_NO) {
                stringModel.setChecked(true);
            } else {
                stringModel.setChecked(false);
            }
            stringArrayListForPagination.add(stringModel);
        }
        customAdapter.notifyDataSetChanged();
        page_count_recycler.scrollToPosition(PAGE_NO - 1);
    }

    /**
     * The page comes from the last visible row, minus one for the banner header: a last visible
     * row of 25 with the header gives 24 / 10 = 2, so entry "3" is checked when scrolling stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisiblePosition = view.getLastVisiblePosition();
        int position = 0;
        if (listView.getHeaderViewsCount() != 0) {
            position = (lastVisiblePosition - 1) / 10;
        } else {
            position = lastVisiblePosition / 10;
        }
        Log.e("onScrollStateChanged", " " + scrollState + "firstVisibleItem " + firstVisibleItem + " lastVisiblePosition " + lastVisiblePosition);
        // Only the idle state updates the strip; touch and fling states are only stored for
        // onScroll.
        if (currentScrollState == SCROLL_STATE_IDLE) {
            // After a next arrow, the idle state that follows its own scroll is skipped once so
            // that the arrow's choice stays.
            if (!isNextButton) {
                int PAGE_NO = getLastPageNoOfCurrentList(); /*List total pages*/
                stringArrayListForPagination.clear();
                for (int i = 0; i < PAGE_NO; i++) {
                    RowModel stringModel = new RowModel();
                    stringModel.setPageNo(String.valueOf(i + 1));
                    if (i == position) {
                        stringModel.setChecked(true);
                    } else {
                        stringModel.setChecked(false);
                    }
                    stringArrayListForPagination.add(stringModel);
                }
                customAdapter.notifyDataSetChanged();
                page_count_recycler.scrollToPosition(position);
            } else {
                isNextButton = false;
            }
        }
    }

    /**
     * Keeps the page label current, starts a bottom load near the end of a fling, and hides the
     * scroll-up prompt when the user is back among the newest posts.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("onScroll", " " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " ");
        // lastItem is one past the last visible row. With the header, first 15 and 8 visible give
        // 23, and (23 − 2) / 10 + 1 = 3; without the header it is (23 − 1) / 10 + 1 = 3.
        int lastItem = firstVisibleItem + visibleItemCount;
        if (totalItemCount != 0) {
            if (listView.getHeaderViewsCount() != 0) {
                page_count.setText(String.valueOf((lastItem - 2) / 10 + 1));
            } else {
                page_count.setText(String.valueOf((lastItem - 1) / 10 + 1));
            }
        } else {
            // An empty list has no pages, so the fab is hidden.
            fab.setVisibility(View.GONE);
        }
        // Loads more only during a fling whose visible end is within two rows of the end, for
        // example 32 rows and lastItem 30; isRunning keeps a second request from starting while
        // one is still out.
        if (totalItemCount != 0 && (lastItem) >= totalItemCount - 2 && !isRunning && currentScrollState == SCROLL_STATE_FLING && Utility.isNetworkAvailable(getContext())) { /*last 2 rows*/
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            // The footer is added only once, and the bottom load removes it when it finishes.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        }

        // The prompt goes once the user is at the top or the visible rows end inside the newly
        // added block; newJobsCount is then cleared.
        if (scroll_up_text.getVisibility() == View.VISIBLE && (firstVisibleItem == 0 || (lastItem) < newJobsCount)) {
            scroll_up_text.setVisibility(View.GONE);
            newJobAlertAdapter.notifyDataSetChanged();
            newJobsCount = 0;
        }
    }

    /**
     * Fills the list from the cached posts, shows it at once, then asks the server for posts newer
     * than the cached top one.
     */
    private void LoadDataInListsFromDb() {
        ArrayList<NewJobModel> dbList = new ArrayList<>(dbHelper.getNewsPosts());
        for (NewJobModel m : dbList) {
            NewJobModel newJobModel1 = new NewJobModel();
            newJobModel1.setPostTitle(m.getPostTitle());
            newJobModel1.setPostDescription(m.getPostDescription());
            newJobModel1.setPostId(m.getPostId());
            newJobModel1.setPostRowId(m.getPostRowId());
            newJobModel1.setPostPublishSeconds(m.getPostPublishSeconds());
            newJobModel1.setPostPublishDate(m.getPostPublishDate());
            newJobModel1.setPostExpireDate(m.getPostExpireDate());
            newJobModel1.setPostTotalRows(m.getPostTotalRows());
            newJobModel1.setPostIconUrl(m.getPostIconUrl());
            newJobModel1.setPostCategory(m.getPostCategory());
            newJobModel1.setCompareDate(m.getCompareDate());
            newJobModel1.setShareUrl(m.getShareUrl());
            newJobModelArrayList.add(newJobModel1);
        }
        // The cursors come from the cache: the top row for the newer-posts request, and the bottom
        // row so that a later bottom load continues after it.
        int size = newJobModelArrayList.size();
        if (size > 0) {
            firstPostId = newJobModelArrayList.get(0).getPostId();
            lastPostId = newJobModelArrayList.get(size - 1).getPostId();
            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            String[] stringsForAdapter = {"News", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
            newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, stringsForAdapter);
            listView.setAdapter(newJobAlertAdapter);
            progressBar.setVisibility(View.GONE);
            lists_layout.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    listView.setSelection(0);
                }
            }, 200);
        } else {
            // An empty cache with no network shows the retry image; with a network, the progress
            // bar stays while the bottom load below runs.
            if (!Utility.isNetworkAvailable(getContext())) {
                lists_layout.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        // Shows the 0-based page index plus one, as onScroll does.
        if (listView.getAdapter() != null) {
            int lastVisiblePosition = listView.getLastVisiblePosition(); // total lastscreen items
            int position = 0;
            if (listView.getHeaderViewsCount() != 0) {
                position = (lastVisiblePosition - 1) / 10; // first index will be banner
            } else {
                position = (lastVisiblePosition) / 10;
            }
            page_count.setText(String.valueOf(position + 1));
            page_count.setVisibility(View.VISIBLE);
        }
        showPagination();
        // lastPostId still "0" means no cached row set it, so the first batch is fetched from the
        // server.
        if (lastPostId.equals("0")) {
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                // The page panel opens only when there are posts; it swaps visibility with the
                // fab, and a touch on the list swaps them back.
                if (newJobModelArrayList.size() > 0) {
                    if (page_relative_layout.getVisibility() != View.VISIBLE) {
                        page_relative_layout.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.GONE);
                    }
                } else {
                    page_relative_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.prev:
                nextPreviousArrowClick(v.getId());
                break;
            case R.id.next:
                // The flag is set before the scroll starts, so the idle callback of that scroll
                // leaves the chosen page alone.
                isNextButton = true;
                nextPreviousArrowClick(v.getId());
                break;
            case R.id.no_internet:
                // Retry: with a network, the progress bar is shown and both the first batch and
                // the features are requested.
                if (Utility.isNetworkAvailable(getContext())) {
                    noInternet.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    lists_layout.setVisibility(View.VISIBLE);
                    new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                    new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.scroll_up_text:
                // Jumps to the banner at the top and drops the prompt.
                listView.setSelection(0);
                scroll_up_text.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the posts from a top load in front of the current ones while keeping the user's place,
     * refreshes the cache, and after a large batch asks again. A null input does nothing; an empty
     * one only sets newJobsCount to 0.
     */
    void addNewTopJobsInList(ArrayList<NewJobModel> topNewJobsArrayList) {
        if (topNewJobsArrayList != null) {
            newJobsCount = topNewJobsArrayList.size();
            if (newJobsCount > 0) {
                // The merged list is built separately and copied back into newJobModelArrayList,
                // so the adapter's list object stays the same.
                final ArrayList<NewJobModel> newAndOldJobsList = new ArrayList<>();
                for (int i = 0; i < topNewJobsArrayList.size(); i++) {
                    newAndOldJobsList.add(topNewJobsArrayList.get(i));
                }
                for (int i = 0; i < newJobModelArrayList.size(); i++) {
                    newAndOldJobsList.add(newJobModelArrayList.get(i));
                }
                newJobModelArrayList.clear();
                newJobModelArrayList.addAll(newAndOldJobsList);
                if (listView.getAdapter() != null) {
                    // The first visible row and its pixel offset are read before the refresh;
                    // adding newJobsCount keeps that row in place. Row 5 at top −30 with 4 new
                    // posts becomes setSelectionFromTop(9, −30).
                    int firstVisibleItem = listView.getFirstVisiblePosition(); // last seen item index
                    View firstVisibleView = listView.getChildAt(0);
                    int topOfFirstVisibleView = firstVisibleView == null ? 0 : firstVisibleView.getTop();
                    newJobAlertAdapter.notifyDataSetChanged();
                    listView.setSelectionFromTop(firstVisibleItem + newJobsCount, topOfFirstVisibleView);
                    scroll_up_text.setVisibility(View.VISIBLE);
                }
                // Only an unfiltered list with a known top post rewrites the cache, which then
                // holds the newest ten posts.
                if (!firstPostId.equals("0") && isAdded() && archive.equals("0") && sortByExpiryDate.equals("0") && filterLabels.equals("")) {
                    dbHelper.deleteNewsPosts();
                    for (int i = 0; i < 10; i++) {
                        if (i < newAndOldJobsList.size()) {
                            dbHelper.insertNewsPosts(newAndOldJobsList.get(i));
                        }
                    }
                }
                // With the cursor moved to the new top post, requests chain until one returns
                // fewer than 10 posts.
                if (newJobsCount >= 10) { // if it is less than 10 then no need to call (getlabelpostAdvance) API. because new jobs are small.
                    try {
                        if (newJobModelArrayList.size() > 0) {
                            firstPostId = newJobModelArrayList.get(0).getPostId();
                            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
                            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance"); // load new jobs
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses a top-load reply into new models without touching the list, and passes the reply's
     * ServerTime to Utility. Any exception, a null reply included, ends parsing and returns the
     * posts read so far, possibly none.
     */
    ArrayList<NewJobModel> getArrayListFromTopPostJson(String json) {
        ArrayList<NewJobModel> newJobModelsArraylist = new ArrayList<>();
        try {
            final JSONObject jsonObj = new JSONObject(json);
            String serverTime = jsonObj.getString("ServerTime");
            Utility.updateServerTimeVar(serverTime);
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            int jsonArraySize = jsonArray.length();
            for (int i = 0; i < jsonArraySize; i++) {
                NewJobModel newJobModel = new NewJobModel();
                JSONObject object = jsonArray.getJSONObject(i);
                newJobModel.setPostPublishSeconds(object.getString("seconds"));
                newJobModel.setPostVacancy(object.getString("vacancies"));
                newJobModel.setPostQualification(object.getString("qualification"));
                // postCategory and isExpired are optional; any other missing key throws and ends
                // the parse at this post.
                if (object.has("postCategory")) {
                    newJobModel.setPostCategory(object.getString("postCategory"));
                }
                newJobModel.setPostPosition(object.getString("position"));

                newJobModel.setPostTitle(object.getString("jobTitle"));
                newJobModel.setPostExpireDate(object.getString("expiredDate"));
                newJobModel.setPostTotalRows(object.getString("totalRows"));
                newJobModel.setPostPublishDate(object.getString("formattedDate"));
                newJobModel.setPostId(object.getString("postid"));
                newJobModel.setPostDescription(object.getString("jobContent"));
                newJobModel.setPostRowId(object.getString("row"));
                newJobModel.setCompareDate(object.getString("postPublishDate"));
                newJobModel.setShareUrl(object.getString("url"));
                if (object.has("isExpired")) {
                    newJobModel.setPostIsExpired(object.getString("isExpired"));
                }
                newJobModel.setPostIconUrl(object.getString("orgLogo"));
                newJobModelsArraylist.add(newJobModel);
            }
            return newJobModelsArraylist;
        } catch (Exception e) {
            e.printStackTrace();
            return newJobModelsArraylist;
        }
    }

    /**
     * Posts one list request and returns the raw body, or null if the call or the body read
     * throws. The body is returned even for a non-success status, because it is read before that
     * check. Each completed call is logged as an analytics event with its status code, message and
     * API name.
     */
    private String labelPostParams(String url, String fromBottom, String postId) {
        // With no cursor ("0"), fromBottom is sent as "0" whatever the caller passed, so the first
        // bottom load sends fromBottom 0 and postid 0.
        String fromBottomToSend = postId.equals("0") ? "0" : fromBottom;
        // page stays "1" on every request; the position is carried by postid and fromBottom, and
        // the current filter fields go with every request.
        RequestBody formBody = new FormBody.Builder()
                .add("fromBottom", fromBottomToSend)
                .add("postid", postId)
                .add("uuid", Utility.getUuid(getContext()))
                .add("platform", Utility.getAndroidPlatform())
                .add("appversion", Utility.getAppVersion(getContext()))
                .add("platformVersion", Utility.getAndroidVersion())
                .add("model", Utility.getDeviceName())
                .add("labelid", labelId)
                .add("archive", archive)
                .add("sortByExpiryDate", sortByExpiryDate)
                .add("FilterLabels", filterLabels)
                .add("page", "1")
                .add("pagesize", Constants.PAGE_SIZE)
                .add("langId", Constants.LANG_ID)
                .build();

        Log.e("request", formBody.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        String res = null;
        try {
            Response response = client.newCall(request).execute();
            res = response.body().string();

            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);

            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Public entry for new filter values. It drops the loaded posts and the cursor and reloads the
     * first batch with the filter applied; the old adapter is refreshed on the emptied list before
     * it is replaced.
     */
    public void applyFilter(String archive, String sortByExpiryDate, String filterLabels) {
        this.archive = archive;
        this.sortByExpiryDate = sortByExpiryDate;
        this.filterLabels = filterLabels;

        // Resetting the cursor makes the next request start from the top, and makes
        // fillListWithJson show the server's response text for it.
        lastPostId = "0";
        lastCompareDate = null;
        if (newJobModelArrayList != null){
            newJobModelArrayList.clear();
        }
        if (newJobAlertAdapter != null) {
            newJobAlertAdapter.notifyDataSetChanged();
        }
        // A new adapter, so that a tap opens the detail with the new filter values.
        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, new String[]{"News", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels});
        listView.setAdapter(newJobAlertAdapter);
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }

        // With status 2, the bottom load itself shows the list and hides the progress bar.
        featureJobsLoadingStatus = 2;
        progressBar.setVisibility(View.VISIBLE);
        result_text.setVisibility(View.GONE);
        new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
    }

    /**
     * Appends a bottom-load reply to newJobModelArrayList and moves lastPostId to its last post.
     * Returns false on any exception, a null reply included; posts parsed before the exception
     * stay appended, and lastPostId points at the last of them.
     */
    Boolean fillListWithJson(String json) {
        try {
            final JSONObject jsonObj = new JSONObject(json);
            String serverTime = jsonObj.getString("ServerTime");
            Utility.updateServerTimeVar(serverTime);
            // The status text is shown only for the first batch (cursor "0"): "ok" hides
            // result_text, while "no data" and any other text show a message.
            if (jsonObj.has("responsetext") && lastPostId.equals("0")) {
                String responseText = jsonObj.getString("responsetext");
                if (responseText.equalsIgnoreCase("ok")) {
                    result_text.setVisibility(View.GONE);
                } else if (responseText.equalsIgnoreCase("no data")) {
                    result_text.setText(getResources().getString(R.string.no_data));
                    result_text.setVisibility(View.VISIBLE);
                } else {
                    result_text.setText(getResources().getString(R.string.error));
                    result_text.setVisibility(View.VISIBLE);
                }
            }
            JSONArray jsonArray = jsonObj.getJSONArray("data");
            int jsonArraySize = jsonArray.length();
            for (int i = 0; i < jsonArraySize; i++) {
                NewJobModel newJobModel = new NewJobModel();
                JSONObject object = jsonArray.getJSONObject(i);
                String totalRows = object.getString("totalRows");
                newJobModel.setPostPublishSeconds(object.getString("seconds"));
                newJobModel.setPostVacancy(object.getString("vacancies"));
                newJobModel.setPostQualification(object.getString("qualification"));
                if (object.has("postCategory")) {
                    newJobModel.setPostCategory(object.getString("postCategory"));
                }
                newJobModel.setPostPosition(object.getString("position"));

                newJobModel.setPostTitle(object.getString("jobTitle"));
                newJobModel.setPostExpireDate(object.getString("expiredDate"));
                newJobModel.setPostTotalRows(totalRows);
                newJobModel.setPostPublishDate(object.getString("formattedDate"));
                if (i == jsonArraySize - 1) {
                    lastPostId = object.getString("postid");
                }
                newJobModel.setPostId(object.getString("postid"));
                newJobModel.setPostDescription(object.getString("jobContent"));
                newJobModel.setPostRowId(object.getString("row"));
                newJobModel.setCompareDate(object.getString("postPublishDate"));
                newJobModel.setShareUrl(object.getString("url"));
                if (object.has("isExpired")) {
                    newJobModel.setPostIsExpired(object.getString("isExpired"));
                }
                newJobModel.setPostIconUrl(object.getString("orgLogo"));
                newJobModelArrayList.add(newJobModel);
                // lastPostId follows each appended post, so after the loop it holds the last one's
                // id.
                lastPostId = newJobModel.getPostId();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Requests only the featured posts, always from postid "0"; it returns the raw body or null
     * just as labelPostParams does, and logs the same analytics event.
     */
    private String GetNewPost(String url) {
        RequestBody formBody = new FormBody.Builder()
                .add("postid", "0")
                .add("filter", labelId)
                .add("updateViewdate", "0")
                .add("langId", Constants.LANG_ID)
                .add("fetaureJobsOnly", "1")
                .add("uuid", Utility.getUuid(getContext()))
                .add("platform", Utility.getAndroidPlatform())
                .add("appversion", Utility.getAppVersion(getContext()))
                .add("platformVersion", Utility.getAndroidVersion())
                .add("model", Utility.getDeviceName())
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        String res = null;
        try {
            Response response = client.newCall(request).execute();
            res = response.body().string();

            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);

            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Loads the next older batch after lastPostId and appends it. It is started from onCreateView,
     * onScroll, the retry image, applyFilter and the cache path.
     */
    private class GetBottomLabelPosts extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request so that onScroll starts no second load while this one runs.
            isRunning = true;
            // Without a network the request is still made; the toast only tells the user.
            if (isAdded() && !Utility.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            String ServerResponse = null;
            // A detached fragment skips the request, and the null result then makes
            // fillListWithJson return false.
            if (isAdded()) {
                ServerResponse = labelPostParams(urls[0], "1", lastPostId);
            }
            return ServerResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (isAdded()) {
                if (fillListWithJson(response)) {
                    if (MyApplication.NewsFirstLoad) { // cache the first unfiltered result in the database
                        if (sortByExpiryDate.equals("0") && archive.equals("0") && filterLabels.equals("")) {
                            // Clearing the flag sends later views in this session down the cache
                            // path in onCreateView; only the first ten posts are stored.
                            MyApplication.NewsFirstLoad = false;
                            dbHelper.deleteNewsPosts();
                            for (int i = 0; i < 10; i++) {
                                if (i < newJobModelArrayList.size()) {
                                    dbHelper.insertNewsPosts(newJobModelArrayList.get(i));
                                }
                            }
                        }
                    }
                    int position = listView.getLastVisiblePosition(); // total lastscreen items
                    int positionToset = 0;
                    if (listView.getHeaderViewsCount() != 0) {
                        positionToset = (position - 1) / 10; // first index will be banner
                    } else {
                        positionToset = (position) / 10;
                    }
                    page_count.setText(String.valueOf(positionToset + 1));
                    page_count.setVisibility(View.VISIBLE);
                    // The adapter is created once per view. Later batches are appended to
                    // newJobModelArrayList and need only a refresh.
                    if (newJobAlertAdapter == null || listView.getAdapter() == null) {
                        String[] stringsForAdapter = {"News", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
                        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, stringsForAdapter);
                        listView.setAdapter(newJobAlertAdapter);
                    } else {
                        newJobAlertAdapter.notifyDataSetChanged();
                    }
                    // Status 2 means the banner finished first, so this load reveals the list.
                    if (featureJobsLoadingStatus == 2) {
                        lists_layout.setVisibility(View.VISIBLE);
                    }
                    showPagination();
                }
                // The loading footer goes whether or not the reply parsed.
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(footerView);
                }
                if (featureJobsLoadingStatus == 2) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            // Both flags are updated even when detached, so a later scroll can load again and a
            // later banner load reveals the list.
            isRunning = false;
            featureJobsLoadingStatus = 3;
        }
    }

    /**
     * Asks for posts newer than firstPostId and hands them to addNewTopJobsInList; a failed or
     * empty reply yields an empty list, so nothing is added.
     */
    private class GetTopLabelPosts extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String ServerResponse = null;
            if (isAdded()) {
                ServerResponse = labelPostParams(urls[0], "0", firstPostId);
            }
            return ServerResponse;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                ArrayList<NewJobModel> topNewJobsArrayList = getArrayListFromTopPostJson(response);
                addNewTopJobsInList(topNewJobsArrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the featured posts, replaces the stored features with them, and redraws the banner
     * from the database.
     */
    class GetFeaturePosts extends AsyncTask<String, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            String ServerResponse = null;
            if (isAdded()) {
                // An unparsable or null body leaves an empty JSONObject, which has no featureJobs
                // and so keeps the stored features.
                ServerResponse = GetNewPost(args[0]);// pass url
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = new JSONObject(ServerResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return jsonObject;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (isAdded()) {
                JSONArray feature_jobs_array = null;
                try {
                    // A failed request, a null response or a reply without featureJobs leaves it
                    // null, so the stored features stay and the banner shows them.
                    feature_jobs_array = response.getJSONArray("featureJobs");
                } catch (Exception e) {
                    feature_jobs_array = null;
                    e.printStackTrace();
                }
                // Null after a failure, when the feature table is left as it is.
                if (feature_jobs_array != null) {
                    // The table is emptied first, so it ends up holding only this reply's
                    // features. seconds and bannerImage are optional, and a post that fails to
                    // parse is skipped.
                    dbHelper.deleteFeatureNewsAllRows();
                    for (int i = 0; i < feature_jobs_array.length(); i++) {
                        NewJobModel newJobModel = new NewJobModel();
                        try {
                            JSONObject object = feature_jobs_array.getJSONObject(i);
                            //Storing each json item in variable
                            newJobModel.setPostTitle(object.getString("jobTitle"));
                            newJobModel.setPostExpireDate(object.getString("expiredDate"));
                            newJobModel.setCompareDate(object.getString("postPublishDate"));
                            if (object.has("seconds")) {
                                newJobModel.setPostPublishSeconds(object.getString("seconds"));
                            }
                            newJobModel.setPostPublishDate(object.getString("formattedDate"));
                            newJobModel.setPostId(object.getString("postid"));
                            newJobModel.setPostDescription(object.getString("jobContent"));
                            newJobModel.setPostRowId(object.getString("row"));
                            newJobModel.setPostDetailId(object.getString("postdetail_id"));
                            newJobModel.setPostLocation(object.getString("Location"));
                            newJobModel.setPostQualification(object.getString("Qualification"));
                            newJobModel.setPostPosition(object.getString("position"));
                            newJobModel.setPostVacancy(object.getString("vacancies"));
                            if (object.has("bannerImage")) {
                                newJobModel.setBannerImageUrl(object.getString("bannerImage"));
                            }
                            newJobModel.setPostCategory(object.getString("postCategory"));
                            dbHelper.insertFeatureNews(newJobModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The banner is rebuilt even after a failure, from whatever the table holds, and
                // this also advances featureJobsLoadingStatus.
                loadDataInBanner();
            }
        }
    }
}
