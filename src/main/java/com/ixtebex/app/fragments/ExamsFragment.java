/*
 * Shows a scrolling list of exam posts with a featured-post banner in its header, filled first
 * from the local database cache and then from the server. Three background tasks share one HTTP
 * client. GetFeaturePosts refreshes the banner table, GetBottomLabelPosts appends older posts
 * after the lastPostId cursor when the user flings near the end, and GetTopLabelPosts prepends
 * posts newer than firstPostId on load and every fifteen minutes. The shared newJobModelArrayList
 * backs the list adapter, and with default filters its first ten rows are written back to the
 * database for the next view. A horizontal strip of page numbers, ten rows per page, follows
 * scrolling, the arrow buttons, taps and typed page numbers.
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
 * Listens to its own buttons, to taps on page numbers in the page strip and to list scrolling, so
 * all paging state lives in this one object.
 */
public class ExamsFragment extends Fragment implements View.OnClickListener, CustomAdapter.OnItemClickListener,
        AbsListView.OnScrollListener {
    /**
     * Adapter of the page-number strip; it renders stringArrayListForPagination, so every rebuild
     * of that list must be followed by notifyDataSetChanged on it.
     */
    CustomAdapter customAdapter;
    RecyclerView page_count_recycler;
    ImageView next, previous;
    /**
     * One RowModel per page of ten rows, at most one of them checked as the current page; rebuilt
     * from scratch on each paging event.
     */
    ArrayList<RowModel> stringArrayListForPagination = new ArrayList<>();
    EditText enter_page_value;
    RelativeLayout page_relative_layout;
    FrameLayout fab;
    ImageView noInternet;
    /**
     * Posts shown in the list, newest first; rows from the top request are inserted at the front
     * and bottom pages are appended at the end.
     */
    ArrayList<NewJobModel> newJobModelArrayList;
    private DBHelper dbHelper;
    private OkHttpClient client;

    /**
     * True while a bottom request is between onPreExecute and onPostExecute; blocks a second
     * bottom load from onScroll and the automatic jump to the last page in nextPreviousArrowClick.
     */
    Boolean isRunning = false;
    RelativeLayout lists_layout;
    /**
     * Last state passed to onScrollStateChanged; onScroll starts a bottom load only while this is
     * SCROLL_STATE_FLING.
     */
    int currentScrollState;
    /**
     * Periodic top refresher created in initPageRefresher and cancelled in onDestroyView.
     */
    Timer timer;
    /**
     * Latest bottom task, kept so applyFilter can cancel a page still loading for the old filter.
     */
    GetBottomLabelPosts bottomLoad;
    /**
     * Set by the next arrow so the idle scroll state that follows its scroll does not recompute
     * the checked page from the visible rows.
     */
    boolean isNextButton = false;
    public ProgressBar progressBar;
    TextView result_text, page_count, scroll_up_text;
    ListView listView;
    NewJobAlertAdapter newJobAlertAdapter;
    /**
     * Loading row added to the list bottom while a bottom request runs and removed when it
     * finishes.
     */
    View footerView;
    /**
     * Publish date of the newest post known, passed to each new list adapter as its second
     * argument.
     */
    String lastCompareDate = null;
    private ViewPager viewPagerBanner;
    FrameLayout frame_layout;
    /**
     * Sent as labelid with every list request and given to the adapter as its third argument.
     */
    String labelId = "1646";
    /**
     * Filter values sent with every list request; all three at their defaults ("0", "0", "") are
     * required before anything is written to the posts cache.
     */
    public String archive = "0";
    public String sortByExpiryDate = "0";
    public String filterLabels = "";
    /**
     * Cursors sent as postid: lastPostId for older posts, firstPostId for newer ones; "0" means no
     * cursor and makes labelPostParams send fromBottom 0.
     */
    public String lastPostId = "0";
    public String firstPostId = "0";
    /**
     * Size of the last batch of newer posts; onScroll uses it to hide the scroll-up hint once the
     * user is inside those rows.
     */
    private int newJobsCount = 0;
    /**
     * Featured posts rebuilt from the database for the banner pager, which keeps a reference to
     * this same list.
     */
    ArrayList<NewJobModel> featureJobsArrayList = new ArrayList<>();
    /**
     * Orders the banner load and the first bottom page: 1 at start, 2 once the banner is loaded, 3
     * once a bottom request has finished. Whichever finishes second reveals the list: banner first
     * gives 1→2, then the bottom task sees 2 and shows it; bottom first gives 1→3, then
     * loadDataInBanner sees 3 and shows it.
     */
    int featureJobsLoadingStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, wires the list header, footer and pager, then chooses between a
     * network-first load and a cache-first load before starting the fifteen-minute refresher.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_govt_jobs_fragmnet, container, false);
        final Animation blink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);

        // Each new view restarts the banner/list ordering and clears any filter left from the
        // previous view.
        featureJobsLoadingStatus = 1;
        archive = "0";
        sortByExpiryDate = "0";
        filterLabels = "";
        scroll_up_text = (TextView) view.findViewById(R.id.scroll_up_text);
        scroll_up_text.startAnimation(blink);
        scroll_up_text.setOnClickListener(this);
        dbHelper = DBHelper.getInstance(getContext());
        newJobModelArrayList = new ArrayList<>();

        // One client with long timeouts, used synchronously from the AsyncTask threads by
        // labelPostParams and GetNewPost.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        page_relative_layout = (RelativeLayout) view.findViewById(R.id.page_relative_layout);
        fab = (FrameLayout) view.findViewById(R.id.fab);
        enter_page_value = (EditText) view.findViewById(R.id.enter_page_value);
        next = (ImageView) view.findViewById(R.id.next);
        previous = (ImageView) view.findViewById(R.id.prev);
        page_count_recycler = (RecyclerView) view.findViewById(R.id.page_count_recycler);
        page_count = (TextView) view.findViewById(R.id.page_count);
        // initPager uses page_relative_layout, fab, next, previous and page_count_recycler, so it
        // must run after those lookups above.
        initPager();
        listView = (ListView) view.findViewById(R.id.listview);

        // Any touch on the list collapses the page panel back to the floating button; returning
        // false lets the list still handle the touch and scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                page_relative_layout.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);

                return false;
            }
        });
        result_text = (TextView) view.findViewById(R.id.result_text);
        lists_layout = (RelativeLayout) view.findViewById(R.id.lists_layout);
        lists_layout.setVisibility(View.INVISIBLE);
        noInternet = (ImageView) view.findViewById(R.id.no_internet);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The banner pager and its dot indicator live in a list header, so list positions are
        // shifted by one and the page maths below subtract it.
        View header = inflater.inflate(R.layout.latestnewjob_listview_header, null);
        viewPagerBanner = (ViewPager) header.findViewById(R.id.viewPagerBanner);
        viewPagerBanner.setPageMargin(10);
        frame_layout = (FrameLayout) header.findViewById(R.id.frame_layout);
        frame_layout.setVisibility(View.GONE);
        final TabLayout tabLayout = (TabLayout) header.findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(viewPagerBanner, true);

        listView.addHeaderView(header);
        noInternet.setOnClickListener(this);


        // The footer is only inflated here; onScroll adds it when a bottom load starts.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = layoutInflater.inflate(R.layout.footerview, null, false);

        // Scroll callbacks drive the page counter, the page strip and loading of older posts.
        listView.setOnScrollListener(this);

        // A first load with network skips the cached list and asks the server for the first page;
        // only the newest cached post is read, for its compare date, since the loop breaks after
        // one item.
        if (MyApplication.ExamFirstLoad && Utility.isNetworkAvailable(getContext())) {
            ArrayList<NewJobModel> dbList = new ArrayList<>(dbHelper.getExamsPosts());
            for (NewJobModel obj : dbList) {
                lastCompareDate = obj.getCompareDate();
                break;
            }
            this.firstPostId = "0";
            this.lastPostId = "0";
            // With a null adapter the bottom task creates and attaches a fresh adapter when the
            // first page arrives.
            this.newJobAlertAdapter=null;
            new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        } else {
            // Offline, or after the first load, the banner and list are shown from the database at
            // once and the featured posts are refreshed only when the network is up.
            loadDataInBanner();
            LoadDataInListsFromDb();
            if (Utility.isNetworkAvailable(getContext())) {
                new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
            }
        }
        // Started on both paths; the refresher only fires while the list holds at least one post.
        initPageRefresher();

        return view;
    }

    /**
     * Rebuilds featureJobsArrayList from the featured-exams table and shows or hides the banner
     * frame, then advances featureJobsLoadingStatus. Called directly on the cache path and from
     * GetFeaturePosts after every response.
     */
    void loadDataInBanner() {
        // Cleared in place, not replaced, because the existing banner adapter holds this list
        // object.
        featureJobsArrayList.clear();
        ArrayList<NewJobModel> dbFeatureJobList = new ArrayList<>(dbHelper.getFeatureExams());
        // Each cached row is copied field by field into a new model before it goes into the banner
        // list.
        for (NewJobModel obj : dbFeatureJobList) {
            NewJobModel model = new NewJobModel();
            model.setPostTitle(obj.getPostTitle());
            model.setPostDescription(obj.getPostDescription());
            model.setPostId(obj.getPostId());
            model.setPostRowId(obj.getPostRowId());
            model.setPostPublishSeconds(obj.getPostPublishSeconds());
            model.setPostPublishDate(obj.getPostPublishDate());
            model.setPostExpireDate(obj.getPostExpireDate());
            model.setPostTotalRows(obj.getPostTotalRows());
            model.setPostIconUrl(obj.getPostIconUrl());
            model.setPostLocation(obj.getPostLocation());
            model.setPostPosition(obj.getPostPosition());
            model.setPostVacancy(obj.getPostVacancy());
            model.setCompareDate(obj.getCompareDate());
            model.setBannerImageUrl(obj.getBannerImageUrl());
            model.setPostCategory(obj.getPostCategory());
            featureJobsArrayList.add(model);
        }

        // An empty table hides the whole banner frame; otherwise the first load creates the pager
        // adapter and later loads only notify it.
        if (featureJobsArrayList.size() > 0) {
            if (frame_layout.getVisibility() == View.GONE) {
                frame_layout.setVisibility(View.VISIBLE);
            }
            if (viewPagerBanner.getAdapter() != null) {
                viewPagerBanner.getAdapter().notifyDataSetChanged();
            } else {
                ViewPagerAdapterHomeScreenBanner adapter = new ViewPagerAdapterHomeScreenBanner(getContext(), featureJobsArrayList);
                viewPagerBanner.setAdapter(adapter);
            }
        } else {
            frame_layout.setVisibility(View.GONE);
        }
        // If a bottom request has already finished (status 3), the banner was the last part
        // missing, so the list is revealed here; otherwise status 2 tells the bottom task to
        // reveal it.
        if (featureJobsLoadingStatus != 3) {
            featureJobsLoadingStatus = 2;
        } else {
            lists_layout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Redraws the visible rows when the fragment returns to the foreground; a non-null list
     * adapter is always newJobAlertAdapter, the only adapter ever set on the list.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Number of ten-row pages in the list, rounded up, counting only data rows. Example: adapter
     * count 24 with one header and one footer gives 22 rows, 22 % 10 = 2, so 22 / 10 + 1 = 3
     * pages. No adapter gives 0.
     */
    int getLastPageNoOfCurrentList() {
        int PAGE_NO = 0;
        if (listView.getAdapter() != null) {
            int totalRows = listView.getAdapter().getCount();
            int headersCount = listView.getHeaderViewsCount();
            int footersCount = listView.getFooterViewsCount();
            // With headers or footers, the ListView's adapter count includes them, so they are
            // taken off to get the post count.
            if (listView.getHeaderViewsCount() != 0 || listView.getFooterViewsCount() != 0) {
                totalRows = totalRows - headersCount - footersCount;
            }
            if (totalRows % 10 == 0) {
                PAGE_NO = (totalRows / 10);
            } else {
                PAGE_NO = (totalRows / 10) + 1;
            }
        }
        return PAGE_NO;
    }

    /**
     * Every 900000 ms (fifteen minutes, first run after fifteen minutes) asks for posts newer than
     * the current first post. The timer runs on its own thread, so the work is posted to a Handler
     * made on the thread that calls this, the UI thread from onCreateView.
     */
    void initPageRefresher() {
        final Handler handler = new Handler();
        timer = new Timer();
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The cursor and compare date are re-read from the live list at each
                            // tick, so newer posts already prepended are not fetched again; an
                            // empty list skips the tick and any exception is dropped.
                            if (newJobModelArrayList.size()>0) {
                                firstPostId = newJobModelArrayList.get(0).getPostId();
                                lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
                                new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                            }
                        } catch (Exception e) {

                        }
                    }
                });

            }

        };
        // Only scheduled while the fragment is attached; onDestroyView cancels the timer either
        // way.
        if (isAdded()) {
            timer.schedule(timerTask, 900000, 900000);
        }
    }

    /**
     * Sets up the horizontal page-number strip, hides the page panel and its floating button, and
     * handles a page number typed into the box.
     */
    void initPager() {

        customAdapter = new CustomAdapter(stringArrayListForPagination, this);
        //set horizontal orientation in recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        page_count_recycler.setLayoutManager(layoutManager);
        page_count_recycler.setAdapter(customAdapter);
        page_relative_layout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        // On the keyboard's done action, jumps to the typed page and rebuilds the strip with that
        // page checked; other actions are left to the system.
        enter_page_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!isAdded()) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Page count is taken before the strip is rebuilt; the valid range uses the
                    // current strip size instead.
                    int PAGE_NO = getLastPageNoOfCurrentList();
                    String inputPageNo = enter_page_value.getText().toString().trim();
                    int pageNoInInt = 0;
                    if (!inputPageNo.isEmpty() && Utility.isNumeric(inputPageNo)) {
                        pageNoInInt = Integer.parseInt(inputPageNo);
                    }
                    // Accepted range is 1 to strip size + 1; the extra page is one past the loaded
                    // rows. Empty or non-numeric input stays 0 and shows the invalid-page toast.
                    if (pageNoInInt > stringArrayListForPagination.size() + 1 || pageNoInInt <= 0) {
                        Toast.makeText(getContext(), getResources().getString(R.string.invalid_page_no), Toast.LENGTH_SHORT).show();
                    } else {
                        // First row of the page: page 3 gives 3 * 10 - 10 = 20.
                        int startPosition = (pageNoInInt * 10) - 10;

                        // The extra page past the strip is scrolled to smoothly; any other page
                        // jumps directly.
                        if (pageNoInInt == stringArrayListForPagination.size() + 1) {
                            listView.smoothScrollToPosition(startPosition);
                        } else {
                            listView.setSelection(startPosition);
                        }

                        // For the extra page, pageNoInInt - 1 equals PAGE_NO, so no entry in the
                        // rebuilt strip is checked.
                        stringArrayListForPagination.clear();
                        for (int i = 0; i < PAGE_NO; i++) {
                            RowModel model = new RowModel();
                            model.setPageNo(String.valueOf(i + 1));
                            if (i == (pageNoInInt - 1)) {
                                model.setChecked(true);
                            } else {
                                model.setChecked(false);
                            }
                            stringArrayListForPagination.add(model);
                        }

                        customAdapter.notifyDataSetChanged();
                        page_count_recycler.scrollToPosition(pageNoInInt - 1);
                    }
                    // The keyboard is hidden whether or not the page was valid, and the event is
                    // consumed.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Moves the checked page one step for the next or previous arrow and scrolls the list to that
     * page's first row. With nothing checked and no bottom load running, either arrow selects the
     * last page instead.
     */
    void nextPreviousArrowClick(int viewId) {
        int PAGE_NO = getLastPageNoOfCurrentList();
        int checkPos = 0;
        boolean someItemisChecked = false;
        // If several entries were checked, the last one wins; checkPos stays 0 when none is.
        for (int i = 0; i < stringArrayListForPagination.size(); i++) {
            if (stringArrayListForPagination.get(i).getChecked()) {
                checkPos = i;
                someItemisChecked = true;
            }
        }
        boolean isEventHappen = false;
        // next may go up to PAGE_NO, one index past the last page; prev stops at index 0.
        if (viewId == R.id.next && checkPos < PAGE_NO && someItemisChecked) {
            checkPos++;
            isEventHappen = true;
        } else if (viewId == R.id.prev && checkPos > 0 && someItemisChecked) {
            checkPos--;
            isEventHappen = true;
        }
        if (!someItemisChecked && !isRunning) {
            checkPos = PAGE_NO - 1;
            isEventHappen = true;
        }
        // Example: PAGE_NO 3 with index 2 checked, next gives checkPos 3; the rebuilt strip has
        // three entries, none checked, and since 3 == PAGE_NO and 3 >= size, the list
        // smooth-scrolls to position 40, beyond the loaded rows.
        if (isEventHappen) {
            stringArrayListForPagination.clear();
            for (int i = 0; i < PAGE_NO; i++) {
                RowModel model = new RowModel();
                model.setPageNo(String.valueOf(i + 1));
                if (i == checkPos) {
                    model.setChecked(true);
                } else {
                    model.setChecked(false);
                }
                stringArrayListForPagination.add(model);
            }
            customAdapter.notifyDataSetChanged();
            Log.e("nextPreviousArrowClick", " checkpos " + checkPos + " PAGE_NO " + PAGE_NO + " stringArrayListForPagination.size() " + stringArrayListForPagination.size());
            int startPosition = 0;
            // Every other move jumps to the page start: checkPos 1 gives (1 + 1) * 10 - 10 = 10.
            if (checkPos == PAGE_NO && viewId == R.id.next && checkPos >= stringArrayListForPagination.size()) {

                listView.smoothScrollToPosition((checkPos + 1) * 10);
            } else {
                startPosition = ((checkPos + 1) * 10) - 10;
                listView.setSelection(startPosition);
            }
            page_count_recycler.scrollToPosition(checkPos);
        }
    }

    /**
     * A tap on a page number checks that page and jumps to its first row; position 1 gives (1 + 1)
     * * 10 - 10 = 10.
     */
    @Override
    public void onItemClick(View v, int position) {
        int PAGE_NO = getLastPageNoOfCurrentList();
        int startPosition = ((position + 1) * 10) - 10;
        Log.e("onItemClick", String.valueOf(position));
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel model = new RowModel();
            model.setPageNo(String.valueOf(i + 1));
            if (i == position) {
                model.setChecked(true);
            } else {
                model.setChecked(false);
            }
            stringArrayListForPagination.add(model);
        }
        customAdapter.notifyDataSetChanged();
        listView.setSelection(startPosition);
    }

    /**
     * Rebuilds the strip with the last page checked and scrolls the strip to it; called after each
     * list load so the strip tracks the newest page count.
     */
    void showPagination() {
        int PAGE_NO = getLastPageNoOfCurrentList();
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel model = new RowModel();
            model.setPageNo(String.valueOf(i + 1));
            if (i == PAGE_NO - 1) {
                model.setChecked(true);
            } else {
                model.setChecked(false);
            }
            stringArrayListForPagination.add(model);
        }
        customAdapter.notifyDataSetChanged();
        page_count_recycler.scrollToPosition(PAGE_NO - 1);
    }

    /**
     * When scrolling stops, checks the page holding the last visible row, unless the stop follows
     * a next-arrow press.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisiblePosition = view.getLastVisiblePosition();
        int pageNo;
        // Position 0 is the banner header, so it is taken off first: last visible position 25
        // gives (25 - 1) / 10 = 2, the third page.
        if (listView.getHeaderViewsCount() != 0) {
            pageNo = (lastVisiblePosition - 1) / 10;
        } else {
            pageNo = lastVisiblePosition / 10;
        }
        Log.e("onScrollStateChanged", " " + scrollState + "firstVisibleItem " + firstVisibleItem + " lastVisiblePosition " + lastVisiblePosition);

        if (this.currentScrollState == SCROLL_STATE_IDLE) {
            // The flag is consumed by the first idle state after the next arrow, keeping the page
            // chosen by nextPreviousArrowClick.
            if (isNextButton) {
                isNextButton = false;
            } else {
                int PAGE_NO = getLastPageNoOfCurrentList();
                stringArrayListForPagination.clear();
                for (int i = 0; i < PAGE_NO; i++) {
                    RowModel model = new RowModel();
                    model.setPageNo(String.valueOf(i + 1));
                    if (i == pageNo) {
                        model.setChecked(true);
                    } else {
                        model.setChecked(false);
                    }
                    stringArrayListForPagination.add(model);
                }
                customAdapter.notifyDataSetChanged();
                page_count_recycler.scrollToPosition(pageNo);

            }
        }
    }

    /**
     * Updates the page counter on every scroll, starts a bottom load near the end of a fling and
     * hides the scroll-up hint.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("onScroll", " " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " ");

        // One past the last visible position; with a header, first 0 and 12 visible give (12 - 2)
        // / 10 + 1 = 2 as the shown page.
        int lastPosition = firstVisibleItem + visibleItemCount;
        if (totalItemCount != 0) {
            if (listView.getHeaderViewsCount() != 0) {
                page_count.setText(String.valueOf(((lastPosition - 2) / 10) + 1));
            } else {
                page_count.setText(String.valueOf(((lastPosition - 1) / 10) + 1));
            }
        } else {
            fab.setVisibility(View.GONE);
        }
        // A bottom load starts only within two rows of the end, during a fling, with network and
        // none already running; the footer is added once.
        if (totalItemCount != 0 && lastPosition >= totalItemCount - 2 && !isRunning && currentScrollState == SCROLL_STATE_FLING && Utility.isNetworkAvailable(getContext())) {
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        }
        // The hint hides once the user reaches the top or is back within the newly added rows, and
        // the new-row count resets.
        if (scroll_up_text.getVisibility() == View.VISIBLE && (firstVisibleItem == 0 || lastPosition < newJobsCount)) {
            scroll_up_text.setVisibility(View.GONE);
            newJobAlertAdapter.notifyDataSetChanged();
            newJobsCount = 0;
        }
    }

    /**
     * Fills the list from the cached exam posts, sets both cursors from its ends and asks for
     * newer posts. With an empty cache, offline shows the no-internet image, and a bottom load is
     * started because lastPostId is still "0".
     */
    private void LoadDataInListsFromDb() {
        ArrayList<NewJobModel> dbList = new ArrayList<>(dbHelper.getExamsPosts());
        for (NewJobModel obj : dbList) {
            NewJobModel model = new NewJobModel();
            model.setPostTitle(obj.getPostTitle());
            model.setPostDescription(obj.getPostDescription());
            model.setPostId(obj.getPostId());
            model.setPostRowId(obj.getPostRowId());
            model.setPostPublishSeconds(obj.getPostPublishSeconds());
            model.setPostPublishDate(obj.getPostPublishDate());
            model.setPostExpireDate(obj.getPostExpireDate());
            model.setPostTotalRows(obj.getPostTotalRows());
            model.setPostIconUrl(obj.getPostIconUrl());
            model.setPostCategory(obj.getPostCategory());
            model.setCompareDate(obj.getCompareDate());
            model.setShareUrl(obj.getShareUrl());
            newJobModelArrayList.add(model);
        }
        int jobsCount = newJobModelArrayList.size();
        if (jobsCount > 0) {
            // Both cursors come from the list ends: firstPostId for the top request, lastPostId
            // for the next bottom page.
            firstPostId = newJobModelArrayList.get(0).getPostId();
            lastPostId = newJobModelArrayList.get(jobsCount - 1).getPostId();
            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
            // Started before the adapter exists; its result is prepended when it arrives.
            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            String argument[] = {"Exams", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
            newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, argument);
            listView.setAdapter(newJobAlertAdapter);
            progressBar.setVisibility(View.GONE);
            lists_layout.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);

            // Scrolls to the first row 200 ms later, after the list has had time to lay out its
            // new adapter.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            }, 200);
        } else {
            // With an empty cache and network, the progress bar stays and the bottom load at the
            // end of this method fills the list.
            if (!Utility.isNetworkAvailable(getContext())) {
                lists_layout.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        // Shows the page holding the last visible row, one-based; the header shift is the same as
        // in onScrollStateChanged.
        if (listView.getAdapter() != null) {
            int lastPosition = listView.getLastVisiblePosition();
            int pageNo = 0;
            if (listView.getHeaderViewsCount() != 0) {
                pageNo = (lastPosition - 1) / 10;
            } else {
                pageNo = lastPosition / 10;
            }
            page_count.setText(String.valueOf(pageNo + 1));
            page_count.setVisibility(View.VISIBLE);
        }
        showPagination();
        // Still "0" only when the cache was empty, so the server is asked for a first page.
        if (lastPostId.equals("0")) {
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        }

    }

    /**
     * Routes clicks from the floating page button, the arrows, the no-internet image and the
     * scroll-up hint.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:

                // The page panel opens only when there are posts to page through.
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
            case R.id.next:
                // Marks a next press so the idle scroll state that follows keeps the page chosen
                // here.
                if (view.getId() == R.id.next) {
                    isNextButton = true;
                }
                nextPreviousArrowClick(view.getId());
                break;
            case R.id.no_internet:
                // Retries both the first list page and the featured posts; offline, only a toast
                // is shown.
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
                listView.setSelection(0);
                scroll_up_text.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Puts newer posts at the front of the list while keeping the user's scroll position,
     * refreshes the cache under default filters, and fetches again when a batch had ten or more
     * posts. A null or empty list changes nothing but newJobsCount.
     */
    void addNewTopJobsInList(ArrayList<NewJobModel> list) {
        if (list != null) {
            newJobsCount = list.size();
            if (newJobsCount > 0) {
                // Builds new-then-old in a separate list, then copies it back into
                // newJobModelArrayList so the adapter keeps the same list object.
                ArrayList<NewJobModel> concateNewAndOldList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    concateNewAndOldList.add(list.get(i));
                }
                for (int i = 0; i < newJobModelArrayList.size(); i++) {
                    concateNewAndOldList.add(newJobModelArrayList.get(i));
                }
                newJobModelArrayList.clear();
                newJobModelArrayList.addAll(concateNewAndOldList);
                // Position and pixel offset of the first visible row are read before the notify,
                // then the position is moved down by the number of new rows. Example: first
                // visible 5, top -40, 3 new posts gives setSelectionFromTop(8, -40), so the same
                // row stays on screen.
                if (listView.getAdapter() != null) {
                    // save index and top position
                    int index = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();

                    // restore index and position
                    newJobAlertAdapter.notifyDataSetChanged();
                    listView.setSelectionFromTop(index + newJobsCount, top);
                    scroll_up_text.setVisibility(View.VISIBLE);
                }


                // The cache is replaced with the first ten rows only under default filters and
                // when firstPostId is not "0", the value applyFilter resets it to.
                if (!firstPostId.equals("0") && isAdded() && archive.equals("0") && sortByExpiryDate.equals("0") && filterLabels.equals("")) {
                    dbHelper.deleteExamsPosts();
                    for (int i = 0; i < 10; i++) {
                        if (i < concateNewAndOldList.size()) {
                            dbHelper.insertExamsPosts(concateNewAndOldList.get(i));
                        } else {
                            break;
                        }
                    }
                }
                // A batch of ten or more triggers another top request from the new first post, so
                // batches keep being fetched until one returns fewer than ten.
                if (newJobsCount >= 10) {
                    try {

                        if (newJobModelArrayList.size()>0) {
                            firstPostId = newJobModelArrayList.get(0).getPostId();
                            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
                            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses a top (newer posts) response into a new list without touching the fragment's list.
     * A missing "data" array gives an empty list; any other
     * parse failure returns the posts parsed before it.
     */
    ArrayList<NewJobModel> getArrayListFromTopPostJson(String responseJson) {
        // A null or unparsable body, or one without ServerTime, is caught below and returns the
        // list built so far.
        ArrayList<NewJobModel> topNewJobsArrayList = new ArrayList<>();
        try {
            JSONObject mainJson = new JSONObject(responseJson);

            // The server time is read before the posts; without it no post is parsed.
            Utility.updateServerTimeVar(mainJson.getString("ServerTime"));
            JSONArray jsonArray;
            try {
                // Each item needs all fields read with getString; postCategory and isExpired are
                // optional.
                jsonArray = mainJson.getJSONArray("data");
            } catch (Exception ex) {
                ex.printStackTrace();
                jsonArray = new JSONArray();
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                NewJobModel newJobModel = new NewJobModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newJobModel.setPostPublishSeconds(jsonObject.getString("seconds"));
                newJobModel.setPostVacancy(jsonObject.getString("vacancies"));
                newJobModel.setPostQualification(jsonObject.getString("qualification"));
                if (jsonObject.has("postCategory")) {
                    newJobModel.setPostCategory(jsonObject.getString("postCategory"));
                }

                newJobModel.setPostPosition(jsonObject.getString("position"));
                newJobModel.setPostTitle(jsonObject.getString("jobTitle"));
                newJobModel.setPostExpireDate(jsonObject.getString("expiredDate"));

                newJobModel.setPostTotalRows(jsonObject.getString("totalRows"));
                newJobModel.setPostPublishDate(jsonObject.getString("formattedDate"));
                newJobModel.setPostId(jsonObject.getString("postid"));
                newJobModel.setPostDescription(jsonObject.getString("jobContent"));
                newJobModel.setPostRowId(jsonObject.getString("row"));
                newJobModel.setCompareDate(jsonObject.getString("postPublishDate"));
                newJobModel.setShareUrl(jsonObject.getString("url"));
                if (jsonObject.has("isExpired")) {
                    newJobModel.setPostIsExpired(jsonObject.getString("isExpired"));
                }
                newJobModel.setPostIconUrl(jsonObject.getString("orgLogo"));

                topNewJobsArrayList.add(newJobModel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return topNewJobsArrayList;
    }

    /**
     * Posts the list request for the current filter and returns the response body, or null when
     * the call fails. fromBottom "1" asks for posts after postid, "0" for posts before it.
     */
    private String labelPostParams(String mUrl, String fromBottom, String postid) {
        // With no cursor there is nothing to page after, so the request is sent as a top request.
        if (postid.equals("0")) {
            fromBottom = "0";
        }
        // page stays "1"; paging moves through the postid cursor, not page numbers.
        RequestBody formBody = new FormBody.Builder()
                .add("fromBottom", fromBottom) // pass 1 from bottom motion triggered and 0 for to top motion triggered
                .add("postid", postid)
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
                .url(mUrl)
                .post(formBody)
                .build();
        // The body is read before the status check, so a non-success reply still returns its body;
        // only exceptions leave null.
        String responseData = null;
        try {
            Response response = client.newCall(request).execute();
            responseData = response.body().string();

            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(mUrl));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);
            // The status code, message and API name were already logged as an analytics event
            // before this check.
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseData;
    }

    /**
     * Switches the list to new filter values: clears the list and both cursors, attaches a new
     * adapter, cancels any bottom load still running and requests the first page again.
     */
    public void applyFilter(String archive, String sortByExpiryDate, String filterLabels) {
        this.archive = archive;
        this.sortByExpiryDate = sortByExpiryDate;
        this.filterLabels = filterLabels;
        this.lastPostId = "0";
        this.firstPostId = "0";
        this.lastCompareDate = null;
        if (newJobModelArrayList != null) {
            newJobModelArrayList.clear();
        }
        if (newJobAlertAdapter != null) {
            newJobAlertAdapter.notifyDataSetChanged();
        }
        // A new adapter, so that a tap opens the detail with the new filter values.
        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, new String[]{"Exams", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels});
        listView.setAdapter(newJobAlertAdapter);
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        // The banner is not reloaded, so status 2 lets the first bottom page reveal the list and
        // hide the progress bar.
        featureJobsLoadingStatus = 2;
        progressBar.setVisibility(View.VISIBLE);
        result_text.setVisibility(View.GONE);
        // A page still coming for the old filter must not land in the new list.
        if (bottomLoad != null) {
            bottomLoad.cancel(false);
        }
        new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
    }

    /**
     * Appends one page of bottom posts and moves lastPostId to the last post received, which is
     * the cursor for the next bottom request. The status text is only updated for the first page
     * (lastPostId still "0"). Returns false when the response cannot be parsed, and posts parsed
     * before the failure stay in the list, with lastPostId at the last of them.
     */
    Boolean fillListWithJson(String responseBody) {
        // A null body, a missing ServerTime or a missing data array lands in the catch and returns
        // false.
        try {
            JSONObject mainJson = new JSONObject(responseBody);
            Utility.updateServerTimeVar(mainJson.getString("ServerTime"));
            // The status text is updated only on the first page, so later pages never show no-data
            // or error text.
            if (mainJson.has("responsetext") && lastPostId.equals("0")) {
                String result = mainJson.getString("responsetext");
                if (result.equalsIgnoreCase("ok")) {
                    result_text.setVisibility(View.GONE);
                } else if (result.equalsIgnoreCase("no data")) {
                    result_text.setText(getResources().getString(R.string.no_data));
                    result_text.setVisibility(View.VISIBLE);
                } else {
                    result_text.setText(getResources().getString(R.string.error));
                    result_text.setVisibility(View.VISIBLE);
                }
            }
            // Unlike the top parser, a missing data array is a failure here, not an empty page.
            JSONArray jsonArray = mainJson.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                NewJobModel newJobModel = new NewJobModel();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String totalRows = jsonObject.getString("totalRows");
                newJobModel.setPostPublishSeconds(jsonObject.getString("seconds"));
                newJobModel.setPostVacancy(jsonObject.getString("vacancies"));
                newJobModel.setPostQualification(jsonObject.getString("qualification"));
                if (jsonObject.has("postCategory")) {
                    newJobModel.setPostCategory(jsonObject.getString("postCategory"));
                }

                newJobModel.setPostPosition(jsonObject.getString("position"));
                newJobModel.setPostTitle(jsonObject.getString("jobTitle"));
                newJobModel.setPostExpireDate(jsonObject.getString("expiredDate"));

                newJobModel.setPostTotalRows(totalRows);
                newJobModel.setPostPublishDate(jsonObject.getString("formattedDate"));
                // The last item moves the cursor, as does each item kept, so an empty data array
                // leaves lastPostId unchanged.
                if (i == jsonArray.length() - 1) {
                    this.lastPostId = jsonObject.getString("postid");
                }
                newJobModel.setPostId(jsonObject.getString("postid"));
                newJobModel.setPostDescription(jsonObject.getString("jobContent"));
                newJobModel.setPostRowId(jsonObject.getString("row"));
                newJobModel.setCompareDate(jsonObject.getString("postPublishDate"));
                newJobModel.setShareUrl(jsonObject.getString("url"));
                if (jsonObject.has("isExpired")) {
                    newJobModel.setPostIsExpired(jsonObject.getString("isExpired"));
                }
                newJobModel.setPostIconUrl(jsonObject.getString("orgLogo"));

                newJobModelArrayList.add(newJobModel);
                // Moves the cursor after each post added, so it always names the last post
                // actually in the list.
                lastPostId = newJobModel.getPostId();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Requests featured posts only, with postid "0" and the labelid as filter; returns the body,
     * or null when the call fails.
     */
    private String GetNewPost(String mUrl) {
        RequestBody formBody = new FormBody.Builder()
                .add("postid", "0")
                .add("filter", labelId)
                .add("updateViewdate", "0")
                .add("langId", Constants.LANG_ID)
                .add("fetaureJobsOnly","1")
                .add("uuid", Utility.getUuid(getContext()))
                .add("platform", Utility.getAndroidPlatform())
                .add("appversion", Utility.getAppVersion(getContext()))
                .add("platformVersion", Utility.getAndroidVersion())
                .add("model", Utility.getDeviceName())
                .build();

        Request request = new Request.Builder()
                .url(mUrl)
                .post(formBody)
                .build();

        // As in labelPostParams, a non-success body is still returned because the body is read
        // before the status check.
        String responseData = null;
        try {
            Response response = client.newCall(request).execute();
            responseData = response.body().string();

            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(mUrl));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);

            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);


        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseData;
    }

    /**
     * Fetches the featured exam posts, stores them in the database and refreshes the banner.
     */
    class GetFeaturePosts extends AsyncTask<String, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs the request off the UI thread; a null or unparsable body gives an empty JSON
         * object, which onPostExecute treats as no data.
         */
        @Override
        protected JSONObject doInBackground(String... strings) {
            // A detached fragment skips the request and returns null, which onPostExecute ignores
            // because the fragment is still detached.
            if (!isAdded()) {
                return null;
            }
            String result = GetNewPost(strings[0]);
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return json;
        }

        /**
         * Replaces the featured-exams table with the received array, then rebuilds the banner from
         * the database whether or not the request succeeded.
         */
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (!isAdded()) {
                return;
            }

            JSONArray jsonArray;
            try {
                // A failed request or an unparsable body has no featureJobs array and leaves it
                // null, so the stored rows stay, and the banner is then rebuilt from the database.
                jsonArray = jsonObject.getJSONArray("featureJobs");
            } catch (Exception ex) {
                jsonArray = null;
                ex.printStackTrace();
            }

            // A present but empty array clears the table, so the banner frame is hidden.
            if (jsonArray != null) {
                dbHelper.deleteFeatureExamsAllRows();
                // Each item is parsed and inserted in its own try, so an item missing a required
                // field is skipped while the others are kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    NewJobModel newJobModel = new NewJobModel();
                    try {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        newJobModel.setPostTitle(jsonObject2.getString("jobTitle"));
                        newJobModel.setPostExpireDate(jsonObject2.getString("expiredDate"));
                        newJobModel.setCompareDate(jsonObject2.getString("postPublishDate"));
                        if (jsonObject2.has("seconds")) {
                            newJobModel.setPostPublishSeconds(jsonObject2.getString("seconds"));
                        }

                        newJobModel.setPostPublishDate(jsonObject2.getString("formattedDate"));
                        newJobModel.setPostId(jsonObject2.getString("postid"));
                        newJobModel.setPostDescription(jsonObject2.getString("jobContent"));
                        newJobModel.setPostRowId(jsonObject2.getString("row"));
                        newJobModel.setPostDetailId(jsonObject2.getString("postdetail_id"));
                        newJobModel.setPostLocation(jsonObject2.getString("Location"));
                        newJobModel.setPostQualification(jsonObject2.getString("Qualification"));
                        newJobModel.setPostPosition(jsonObject2.getString("position"));
                        newJobModel.setPostVacancy(jsonObject2.getString("vacancies"));

                        if (jsonObject2.has("bannerImage")) {
                            newJobModel.setBannerImageUrl(jsonObject2.getString("bannerImage"));
                        }
                        newJobModel.setPostCategory(jsonObject2.getString("postCategory"));
                        dbHelper.insertFeatureExams(newJobModel);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            loadDataInBanner();
        }
    }

    /**
     * Fetches the page of posts after lastPostId and appends it. Every bottom load in this file
     * goes through this task; it marks itself running and as the current bottomLoad for
     * applyFilter.
     */
    private class GetBottomLabelPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            bottomLoad = this;
            // The request is still attempted offline; the toast only tells the user.
            if (isAdded()) {
                if (!Utility.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... url) {
            // lastPostId is read here on the worker thread, so a cursor moved before the task
            // starts is used.
            if (!isAdded()) {
                return null;
            }
            return labelPostParams(url[0], "1", lastPostId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing in the UI is touched after detachment, but isRunning and the status below
            // are still updated.
            if (isAdded()) {
                if (fillListWithJson(result)) {
                    // The first successful page of the app run with default filters replaces the
                    // cached posts with the first ten rows and clears ExamFirstLoad, so later
                    // views take the cache-first path in onCreateView.
                    if (MyApplication.ExamFirstLoad && sortByExpiryDate.equals("0") && archive.equals("0") && filterLabels.equals("")) {
                        MyApplication.ExamFirstLoad = false;
                        dbHelper.deleteExamsPosts();
                        for (int i = 0; i < 10; i++) {
                            if (i < newJobModelArrayList.size()) {
                                dbHelper.insertExamsPosts(newJobModelArrayList.get(i));
                            } else {
                                break;
                            }
                        }
                    }
                    // Shows the page holding the last visible row, one-based; the header shift is
                    // the same as in onScrollStateChanged.
                    int lastPosition = listView.getLastVisiblePosition();

                    int pageNo = 0;
                    if (listView.getHeaderViewsCount() != 0) {
                        pageNo = (lastPosition - 1) / 10;
                    } else {
                        pageNo = lastPosition / 10;
                    }
                    page_count.setText(String.valueOf(pageNo + 1));
                    page_count.setVisibility(View.VISIBLE);
                    // The first page, or the list after applyFilter, gets a new adapter; later
                    // pages only notify the existing one.
                    if (newJobAlertAdapter == null || listView.getAdapter() == null) {
                        String argument[] = {"Exams", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
                        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, argument);
                        listView.setAdapter(newJobAlertAdapter);
                    } else {
                        newJobAlertAdapter.notifyDataSetChanged();
                    }
                    // With the banner already loaded the list can be shown now; at status 1
                    // loadDataInBanner shows it later.
                    if (featureJobsLoadingStatus == 2) {
                        lists_layout.setVisibility(View.VISIBLE);
                    }
                    showPagination();
                }
                // The footer is removed even when parsing failed, so a failed page does not leave
                // the loading row behind.
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(footerView);
                }
                // The progress bar hides only when the banner has loaded too; status 1 leaves that
                // to loadDataInBanner.
                if (featureJobsLoadingStatus == 2) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
            // Cleared last so another bottom load can start from onScroll or the arrows.
            isRunning = false;
            // Set after every bottom request that applyFilter did not cancel, even a failed one or
            // one that ran after the fragment was detached, so any later banner load shows the
            // list directly.
            featureJobsLoadingStatus = 3;
        }
    }

    /**
     * Fetches posts newer than firstPostId and hands them to addNewTopJobsInList; started from the
     * cache load, the refresher and its own full batches.
     */
    private class GetTopLabelPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... url) {
            if (!isAdded()) {
                return null;
            }
            // firstPostId is read when the task runs, after the caller has set it from the current
            // list head.
            return labelPostParams(url[0], "0", firstPostId);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Any exception while parsing or merging is caught, so a failed refresh leaves the
                // list as it was.
                ArrayList<NewJobModel> list = getArrayListFromTopPostJson(result);
                addNewTopJobsInList(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
