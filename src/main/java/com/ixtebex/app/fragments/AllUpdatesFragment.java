/*
 * Shows a growing, paged list of job posts for one label, with a banner of featured posts above
 * it; the data comes over HTTP on background tasks and is cached in the local database.
 * GetBottomLabelPosts appends rows after the lastPostId cursor when the user flings near the end
 * of the list. A timer runs GetTopLabelPosts every 15 minutes to put rows after firstPostId in
 * front of the list while keeping the user's place. GetFeaturePosts replaces the stored featured
 * rows and loadDataInBanner shows them; featureJobsLoadingStatus lets whichever of the banner and
 * the first page finishes second reveal the list. A horizontal bar of page buttons, ten rows per
 * page, is rebuilt from the list's count by each scroll, tap and arrow handler. While no filter is
 * set, the first ten rows are stored so that a later view can show them before any request
 * returns.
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
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, page-button and scroll listener, so onClick, onItemClick and the two
 * scroll callbacks all edit the same pagination list, cursors and flags. Those callbacks and each
 * AsyncTask's pre and post steps run on the main thread. labelPostParams reads the cursor and
 * filter fields from a worker thread.
 */
public class AllUpdatesFragment extends Fragment implements View.OnClickListener, CustomAdapter.OnItemClickListener,
        AbsListView.OnScrollListener {

    /**
     * Rows behind the job list: top fetches go in front and bottom pages are appended at the end.
     * The field is assigned once and is only cleared and refilled in place, so every adapter built
     * over it sees later changes after a notify.
     */
    ArrayList<NewJobModel> newJobModelArrayList;
    ListView listView;
    /**
     * True from a bottom load's onPreExecute until its onPostExecute. It stops onScroll from
     * starting a second load-more, and it stops the arrows from jumping to the last page while a
     * page is still coming.
     */
    Boolean isRunning = false;
    ImageView noInternet;
    public ProgressBar progressBar;
    NewJobAlertAdapter newJobAlertAdapter;
    RelativeLayout page_relative_layout, lists_layout;
    EditText enter_page_value;
    ImageView next, previous;
    RecyclerView page_count_recycler;
    FrameLayout frame_layout, fab;
    CustomAdapter customAdapter;
    /**
     * One RowModel per page button, rebuilt whole by each pagination handler with at most one row
     * checked; its size is the page count at the last rebuild.
     */
    ArrayList<RowModel> stringArrayListForPagination = new ArrayList<>();
    /**
     * Set by the next arrow so that the idle state ending that scroll does not re-check a page
     * from the visible rows; onScrollStateChanged clears it at that idle.
     */
    boolean isNextButton = false;
    TextView page_count, result_text, scroll_up_text;
    View footerView;
    private ViewPager viewPagerBanner;

    /**
     * Compare date of the first row, passed to the list adapter as the second of its parameters;
     * applyFilter sets it to null.
     */
    String lastCompareDate = null;

    /**
     * Sent as labelid with every list request and passed to the adapter.
     */
    String labelId = "1724";//for All updates
    /**
     * Filter values sent with each list request. Rows are written to the cache only while all
     * three keep their defaults "0", "0" and empty.
     */
    public String archive = "0", sortByExpiryDate = "0", filterLabels = "";

    /**
     * Bottom-paging cursor: the id of the last row held. "0" means no rows yet, which makes
     * labelPostParams send fromBottom "0" and makes fillListWithJson act on the reply's
     * responsetext.
     */
    public String lastPostId = "0";
    /**
     * Id of the first row, sent with top loads and refreshed from the head of the list before each
     * timer tick; while it is "0", addNewTopJobsInList leaves the cache alone.
     */
    public String firstPostId = "0";
    /**
     * Shared by the list and banner requests; connect and write time out after 90 seconds and
     * reads after 180.
     */
    private OkHttpClient client;
    private DBHelper dbHelper;
    int currentScrollState;
    Timer timer;
    /**
     * The most recently started bottom load, kept so that applyFilter can cancel it.
     */
    GetBottomLabelPosts bottomLoad;
    /**
     * Number of rows the last top load put in front; onScroll hides the scroll-up prompt once
     * fewer than that many rows lie above the end of the view, then resets it to 0.
     */
    private int newJobsCount = 0;

    // loading status = {1=inprogress, 2= Lists loading,3= finished,}
    int featureJobsLoadingStatus;
    /**
     * Banner rows, refilled in place by loadDataInBanner; once the pager has an adapter it is only
     * notified, not rebuilt.
     */
    ArrayList<NewJobModel> featureJobsArrayList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_govt_jobs_fragmnet, container, false);


        //creating animation
        Animation animBlink = AnimationUtils.
                loadAnimation(getActivity(), R.anim.blink);

        // Starts each new view at 1, so the banner and first-page loads again decide between them
        // which one reveals the list.
        featureJobsLoadingStatus = 1;
        archive = "0";
        sortByExpiryDate = "0";
        filterLabels = "";


        scroll_up_text = (TextView) rootView.findViewById(R.id.scroll_up_text);
        scroll_up_text.startAnimation(animBlink);
        scroll_up_text.setOnClickListener(this);

        dbHelper = DBHelper.getInstance(getContext());
        //initializing ArrayLists
        newJobModelArrayList = new ArrayList<>();

        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();

        page_relative_layout = (RelativeLayout) rootView.findViewById(R.id.page_relative_layout);
        fab = (FrameLayout) rootView.findViewById(R.id.fab);
        enter_page_value = (EditText) rootView.findViewById(R.id.enter_page_value);
        next = (ImageView) rootView.findViewById(R.id.next);
        previous = (ImageView) rootView.findViewById(R.id.prev);
        page_count_recycler = (RecyclerView) rootView.findViewById(R.id.page_count_recycler);
        page_count = (TextView) rootView.findViewById(R.id.page_count);
        // Must follow the lookups above, because initPager wires up the recycler, fab, arrows and
        // page field found there.
        initPager();

        listView = (ListView) rootView.findViewById(R.id.listview);
        // Any touch hides the page bar and brings back the fab; returning false lets the list
        // still scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                page_relative_layout.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
                return false;
            }
        });

        result_text = (TextView) rootView.findViewById(R.id.result_text);
        lists_layout = (RelativeLayout) rootView.findViewById(R.id.lists_layout);
        // Stays hidden behind the progress bar until both the banner and the first page have
        // loaded.
        lists_layout.setVisibility(View.INVISIBLE);
        noInternet = (ImageView) rootView.findViewById(R.id.no_internet);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // The banner lives in a list header, which takes list position 0; this is why the page
        // math below subtracts one or two when a header is present.
        View listHeader = inflater.inflate(R.layout.latestnewjob_listview_header, null);
        viewPagerBanner = (ViewPager) listHeader.findViewById(R.id.viewPagerBanner);
        viewPagerBanner.setPageMargin(10);

        /*
         * creating banner slider
         * */

        frame_layout = (FrameLayout) listHeader.findViewById(R.id.frame_layout);
        // Shown by loadDataInBanner only once there is at least one featured row.
        frame_layout.setVisibility(View.GONE);
        TabLayout tabLayout = (TabLayout) listHeader.findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(viewPagerBanner, true);//attaching tabdots to viewpager

        listView.addHeaderView(listHeader);

        noInternet.setOnClickListener(this);

        LayoutInflater inflaterFooter = (LayoutInflater) getActivity().getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once here and added to the list only while a load-more is in flight.
        footerView = inflaterFooter.inflate(R.layout.footerview, null, false);

        listView.setOnScrollListener(this);

        // The first view in the app process fetches fresh data when online; later views, or any
        // view offline, show cached rows first.
        if (MyApplication.AllUpdateFirstLoad && Utility.isNetworkAvailable(getContext())) {


            // The loop breaks at once, so only the first cached row's compare date is taken, or
            // null if the cache is empty.
            for (NewJobModel newJobModel : dbHelper.getAllUpdatesPosts()) {
                lastCompareDate = newJobModel.getCompareDate();
                break;
            }

            lastPostId = "0";
            firstPostId = "0";
            // A null adapter makes the first bottom load build a new one.
            newJobAlertAdapter = null;
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");

        } else {
            // Shows the cached banner and cached rows at once. LoadDataInListsFromDb starts its
            // own top or bottom load as needed, so only the banner fetch is started here.
            loadDataInBanner();
            LoadDataInListsFromDb();

            if (Utility.isNetworkAvailable(getContext())) {

                new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");

            }
        }

        // Started on both paths; onDestroyView cancels it.
        initPageRefresher();
        return rootView;

    }

    /**
     * loading feature posts
     * */
    void loadDataInBanner() {
        // Rebuilds the banner rows from the database, copying each stored row into a new model.
        featureJobsArrayList.clear();
        for (NewJobModel newJobModel : dbHelper.getFeatureAllUpdates()) {
            NewJobModel newJobModelTemp = new NewJobModel();
            newJobModelTemp.setPostTitle(newJobModel.getPostTitle());
            newJobModelTemp.setPostDescription(newJobModel.getPostDescription());
            newJobModelTemp.setPostId(newJobModel.getPostId());
            newJobModelTemp.setPostRowId(newJobModel.getPostRowId());
            newJobModelTemp.setPostPublishSeconds(newJobModel.getPostPublishSeconds());
            newJobModelTemp.setPostPublishDate(newJobModel.getPostPublishDate());
            newJobModelTemp.setPostExpireDate(newJobModel.getPostExpireDate());
            newJobModelTemp.setPostTotalRows(newJobModel.getPostTotalRows());
            newJobModelTemp.setPostIconUrl(newJobModel.getPostIconUrl());
            newJobModelTemp.setPostLocation(newJobModel.getPostLocation());
            newJobModelTemp.setPostPosition(newJobModel.getPostPosition());
            newJobModelTemp.setPostVacancy(newJobModel.getPostVacancy());
            newJobModelTemp.setCompareDate(newJobModel.getCompareDate());
            newJobModelTemp.setBannerImageUrl(newJobModel.getBannerImageUrl());
            newJobModelTemp.setPostCategory(newJobModel.getPostCategory());
            featureJobsArrayList.add(newJobModelTemp);

        }

        // With no featured rows the banner frame stays hidden.
        if (featureJobsArrayList.size() > 0) {

            if (frame_layout.getVisibility() == View.GONE) {
                frame_layout.setVisibility(View.VISIBLE);
            }
            // The first call creates the pager adapter; later calls only notify it that the
            // refilled list changed.
            if (viewPagerBanner.getAdapter() != null)
                viewPagerBanner.getAdapter().notifyDataSetChanged();

            else {
                ViewPagerAdapterHomeScreenBanner viewPagerAdapterHomeScreenBanner = new ViewPagerAdapterHomeScreenBanner(getContext(), featureJobsArrayList);
                viewPagerBanner.setAdapter(viewPagerAdapterHomeScreenBanner);
            }

        } else
            frame_layout.setVisibility(View.GONE);


        // Handshake with GetBottomLabelPosts. If the banner finishes first, it sets 2 and the
        // bottom load later shows the list. If the bottom load finished first it has set 3, so the
        // list is revealed here. Trace: the status starts at 1, the bottom load ends and sets 3,
        // then this call sees 3 and hides the progress bar.
        if (featureJobsLoadingStatus != 3) {
            featureJobsLoadingStatus = 2;
        } else {

            progressBar.setVisibility(View.INVISIBLE);
            lists_layout.setVisibility(View.VISIBLE);

        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Each place that sets the list's adapter also assigns newJobAlertAdapter, so the adapter
        // is non-null whenever this check passes.
        if (listView.getAdapter() != null)
            newJobAlertAdapter.notifyDataSetChanged();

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
     * this is for page refresher
     */

    void initPageRefresher() {


        // Created on the main thread inside onCreateView, so the timer's background thread hands
        // each tick to the main thread, where the list and views may be touched.
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With an empty list there is no first id to ask after, so the tick
                            // does nothing.
                            if (newJobModelArrayList.size() > 0) {

                                // Re-read on each tick because bottom loads, filters and earlier
                                // top loads change the head of the list.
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
        // Runs first after 900000 ms and then every 900000 ms; nothing is scheduled if the
        // fragment is not attached.
        if (isAdded())
            timer.schedule(doAsynchronousTask, 900000, 900000);
        //every 15 min

    }

    /**
     * Works out how many ten-row pages the list holds. The wrapped adapter's count includes header
     * and footer views, so they are subtracted, and the result is rounded up. Example: a count of
     * 26 with one header and one footer leaves 24 rows, and 24 % 10 is 4, so the result is 24 / 10
     * + 1 = 3 pages. With no adapter the result is 0.
     */
    int getLastPageNoOfCurrentList() {
        int PAGE_NO = 0;//in pagination
        if (listView.getAdapter() != null) {
            PAGE_NO = listView.getAdapter().getCount();
            int headerViewsCount = listView.getHeaderViewsCount();
            int footerViewsCount = listView.getFooterViewsCount();

            if (listView.getHeaderViewsCount() != 0 || listView.getFooterViewsCount() != 0) {

                PAGE_NO = PAGE_NO - headerViewsCount - footerViewsCount;

            }
            PAGE_NO = PAGE_NO % 10 == 0 ? PAGE_NO / 10 : PAGE_NO / 10 + 1;
        }
        return PAGE_NO;
    }

    /**
     * Sets up the horizontal page-button bar over stringArrayListForPagination. The bar and fab
     * start hidden: onTouch shows the fab and the fab shows the bar.
     */
    void initPager() {

        //initializing pagination in footer
        customAdapter = new CustomAdapter(stringArrayListForPagination, this);
        LinearLayoutManager linearLayoutManager;
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        page_count_recycler.setLayoutManager(linearLayoutManager);
        page_count_recycler.setAdapter(customAdapter);
        page_relative_layout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);

        fab.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);


        enter_page_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A detached fragment has no activity, and the keyboard step below would fail
                // without one.
                if (!isAdded()) {
                    return false;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Counted before the buttons are rebuilt, so the rebuilt bar matches the rows
                    // loaded now.
                    int PAGE_NO = getLastPageNoOfCurrentList();

                    String pagevalueString = enter_page_value.getText().toString().trim();
                    int pagevalue = 0;
                    // Empty or non-numeric text leaves pagevalue at 0, which fails the range check
                    // and shows the invalid-page toast.
                    if (!pagevalueString.isEmpty()) {
                        if (Utility.isNumeric(pagevalueString)) {
                            pagevalue = Integer.parseInt(pagevalueString);
                        }
                    }


                    // Accepts 1 up to one more than the current button count. Example: with 3
                    // buttons, 1 to 4 are accepted and 5 is rejected.
                    if (pagevalue <= stringArrayListForPagination.size() + 1 && pagevalue > 0) {

                        // First list position of the page: page 3 gives 3 * 10 - 10 = 20.
                        int scorllPosition = pagevalue * 10 - 10;
                        // The page one past the last button is reached with a smooth scroll toward
                        // the end of the list; known pages jump straight there.
                        if (pagevalue == stringArrayListForPagination.size() + 1) {
                            listView.smoothScrollToPosition(scorllPosition);
                        } else {

                            listView.setSelection(scorllPosition);
                        }


                        // Rebuilt with the page count taken before the scroll, checking pagevalue
                        // - 1; when the page one past the end was entered, that index is past the
                        // last button and no button is checked.
                        stringArrayListForPagination.clear();

                        for (int i = 0; i < PAGE_NO; i++) {
                            RowModel rowModel = new RowModel();
                            rowModel.setPageNo(String.valueOf(i + 1));
                            if (i == pagevalue - 1) {
                                rowModel.setChecked(true);
                            } else {
                                rowModel.setChecked(false);
                            }
                            stringArrayListForPagination.add(rowModel);
                        }

                        customAdapter.notifyDataSetChanged();
                        page_count_recycler.scrollToPosition(pagevalue - 1);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.invalid_page_no), Toast.LENGTH_SHORT).show();


                    }

                    // The keyboard is hidden whether or not the page number was valid.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;


            }
        });

    }

    /**
     * Moves the checked page button one step for the prev or next arrow and scrolls the list to
     * it. The loop keeps the index of the last checked row. Next is allowed while that index is
     * below the page count, and prev while it is above 0.
     */
    void nextPreviousArrowClick(int viewId) {
        int PAGE_NO = getLastPageNoOfCurrentList();
        int i, checkpos = 0;
        Boolean checked = false;
        Boolean isButtonClicked = false;
        for (i = 0; i < stringArrayListForPagination.size(); i++) {
            if (stringArrayListForPagination.get(i).getChecked()) {
                checkpos = i;
                checked = true;

            }
        }

        if (viewId == R.id.next) {

            // Lets checkpos reach PAGE_NO, one past the last button index, which the scroll step
            // below handles as a move past the loaded pages.
            if (checkpos < PAGE_NO && checked) {

                checkpos++;
                isButtonClicked = true;
            }
        } else if (viewId == R.id.prev) {

            if (checkpos > 0 && checked) {
                checkpos--;
                isButtonClicked = true;
            }
        }
        // When no button is checked and no bottom load is running, either arrow selects the last
        // page instead.
        if (!checked && !isRunning) {

            checkpos = PAGE_NO - 1;
            isButtonClicked = true;

        }
        if (isButtonClicked) {
            stringArrayListForPagination.clear();
            for (int k = 0; k < PAGE_NO; k++) {
                RowModel rowModel = new RowModel();
                rowModel.setPageNo(String.valueOf(k + 1));
                if (k == checkpos) {
                    rowModel.setChecked(true);
                } else {
                    rowModel.setChecked(false);
                }
                stringArrayListForPagination.add(rowModel);
            }
            customAdapter.notifyDataSetChanged();
            Log.e("nextPreviousArrowClick", " checkpos " + checkpos + " PAGE_NO " + PAGE_NO + " stringArrayListForPagination.size() " + stringArrayListForPagination.size());
            // Taken after next moved past the last button. Example: 3 pages with index 2 checked;
            // next makes checkpos 3, which equals PAGE_NO and is not below the button list size of
            // 3, so the list smooth-scrolls toward position (3 + 1) * 10 = 40.
            if (checkpos == PAGE_NO && viewId == R.id.next && checkpos >= stringArrayListForPagination.size()) {
                listView.smoothScrollToPosition((checkpos + 1) * 10);
            } else {
                // Otherwise the list jumps to the page's first position: checkpos 1 gives 10.
                int scorllPosition = (checkpos + 1) * 10 - 10;
                listView.setSelection(scorllPosition);
            }
            page_count_recycler.scrollToPosition(checkpos);

        }
    }

    /**
     * position is the index of the tapped page button; button index 2 scrolls to list position 20
     * and becomes the only checked button.
     */
    @Override
    public void onItemClick(View view, int position) {
        int PAGE_NO = getLastPageNoOfCurrentList();
        int scorllPosition = (position + 1) * 10 - 10;
        Log.e("onItemClick", String.valueOf(position));
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel rowModel = new RowModel();
            rowModel.setPageNo(String.valueOf(i + 1));
            if (i == position) {
                rowModel.setChecked(true);
            } else {
                rowModel.setChecked(false);
            }
            stringArrayListForPagination.add(rowModel);
        }
        customAdapter.notifyDataSetChanged();
        listView.setSelection(scorllPosition);
    }

    //add the buttons of Pagination
    void showPagination() {
        int PAGE_NO = getLastPageNoOfCurrentList();

        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel rowModel = new RowModel();
            rowModel.setPageNo(String.valueOf(i + 1));

            if (i + 1 == PAGE_NO) {
                rowModel.setChecked(true);
            } else {
                rowModel.setChecked(false);
            }
            stringArrayListForPagination.add(rowModel);
        }
        customAdapter.notifyDataSetChanged();
        page_count_recycler.scrollToPosition(PAGE_NO - 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.fab: {

                // The page bar is only offered when there are rows to page through.
                if (newJobModelArrayList.size() > 0) {
                    if (page_relative_layout.getVisibility() != View.VISIBLE) {
                        page_relative_layout.setVisibility(View.VISIBLE);
                        //removed this button when page_relative_layout show
                        fab.setVisibility(View.GONE);
                    }
                } else
                    page_relative_layout.setVisibility(View.GONE);
            }
            break;

            case R.id.no_internet: {
                // Retry after a failed start: shows the progress bar again and reloads both the
                // first page and the banner.
                if (Utility.isNetworkAvailable(getContext())) {
                    noInternet.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    lists_layout.setVisibility(View.INVISIBLE);
                    new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");

                    //loading featurejobs

                    new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");

                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }

            }
            break;
            case R.id.prev:
                nextPreviousArrowClick(v.getId());
                break;
            case R.id.next:
                // Flags this scroll as arrow-driven before it starts, so onScrollStateChanged does
                // not override the arrow's choice.
                isNextButton = true;
                nextPreviousArrowClick(v.getId());
                break;

            case R.id.scroll_up_text:
                listView.setSelection(0);
                scroll_up_text.setVisibility(View.GONE);
        }

    }

    /**
     * On reaching idle, checks the page of the last visible row. With a header, last visible
     * position 25 gives (25 - 1) / 10 = 2, the third button; without one, 25 / 10 = 2 as well.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        currentScrollState = scrollState;
        int firstVisibleItem = view.getFirstVisiblePosition();

        int lastVisiblePosition = view.getLastVisiblePosition();
        int currentPage;

        if (listView.getHeaderViewsCount() != 0) {
            currentPage = (lastVisiblePosition - 1) / 10;
        } else {
            currentPage = lastVisiblePosition / 10;
        }


        Log.e("onScrollStateChanged", " " + scrollState + "firstVisibleItem " + firstVisibleItem + " lastVisiblePosition " + lastVisiblePosition);


        if (currentScrollState == SCROLL_STATE_IDLE) {

            if (!isNextButton) {//only scroll by user's hand will change the enter page no
                int PAGE_NO = getLastPageNoOfCurrentList();

                stringArrayListForPagination.clear();

                for (int i = 0; i < PAGE_NO; i++) {
                    RowModel rowModel = new RowModel();
                    rowModel.setPageNo(String.valueOf(i + 1));
                    if (i == currentPage) {
                        rowModel.setChecked(true);
                    } else {
                        rowModel.setChecked(false);
                    }
                    stringArrayListForPagination.add(rowModel);
                }
                customAdapter.notifyDataSetChanged();
                page_count_recycler.scrollToPosition(currentPage);
            } else {

                isNextButton = false;
            }


        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


        Log.e("onScroll", " " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " ");

        // firstVisibleItem + visibleItemCount is one past the last visible position.
        int CurrentItem = firstVisibleItem + visibleItemCount;

        if (totalItemCount != 0) {
            // With a header, first item 10 and 6 visible give 16, and ((16 - 2) / 10) + 1 = 2;
            // without one, ((16 - 1) / 10) + 1 = 2.
            if (listView.getHeaderViewsCount() != 0)
                page_count.setText(String.valueOf(((CurrentItem - 2) / 10) + 1));
            else
                page_count.setText(String.valueOf(((CurrentItem - 1) / 10) + 1));
        } else {
            fab.setVisibility(View.GONE);

        }


        // Starts a load-more only during a fling whose view reaches within four items of the end,
        // with no load running and the network up. Example: 40 items in total, 30 first plus 7
        // visible gives 37 >= 36, which triggers.
        if (totalItemCount != 0
                && CurrentItem >= totalItemCount - 4
                && !isRunning
                && currentScrollState == SCROLL_STATE_FLING
                && Utility.isNetworkAvailable(getContext())) {

            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            // The loading footer is added once and removed in the bottom load's onPostExecute.
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }


        }

        //to hide the newlyadded number
        if (scroll_up_text.getVisibility() == View.VISIBLE) {
            // Hidden once the user is back at the top, or above the end of the rows that were put
            // in front.
            if (firstVisibleItem == 0 || CurrentItem < newJobsCount) {
                scroll_up_text.setVisibility(View.GONE);
                newJobAlertAdapter.notifyDataSetChanged();
                newJobsCount = 0;
            }
        }

    }


    /**
     * Loads the next page after lastPostId and appends it. On its first unfiltered success it also
     * refreshes the ten-row cache, then updates the page label and bar and takes part in the
     * reveal handshake with the banner.
     */
    private class GetBottomLabelPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRunning = true;
            // Recorded so that applyFilter can cancel this load if the filter changes before it
            // finishes.
            bottomLoad = this;

            if (isAdded() && !Utility.isNetworkAvailable(getContext())) {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

            }

        }

        @Override
        protected String doInBackground(String... strings) {
            // A detached fragment has no context for the request parameters, so nothing is sent
            // and null is passed on.
            if (isAdded())
                return labelPostParams(strings[0], "1", lastPostId); //1 for get records from bottom

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // A null or malformed reply fails parsing inside fillListWithJson, which returns
            // false, so only the footer and progress steps below run.
            if (isAdded()) {
                if (fillListWithJson(result)) {

                    // Runs only once per app process and only while no filter is set: the cache is
                    // replaced with the first ten rows of the list.
                    if (MyApplication.AllUpdateFirstLoad && sortByExpiryDate.equals("0") && archive.equals("0") && filterLabels.equals("")) {
                        MyApplication.AllUpdateFirstLoad = false;
                        dbHelper.deleteAllUpdatesPost();
                        for (int i = 0; i < 10
                                && i < newJobModelArrayList.size(); i++) {

                            dbHelper.insertAllUpdatesPost(newJobModelArrayList.get(i));
                        }
                    }

                    // With a header, last visible position 25 gives 24/10 + 1 = 3 as the displayed
                    // page.
                    int CurrentItem = listView.getLastVisiblePosition();
                    if (listView.getHeaderViewsCount() != 0) {
                        CurrentItem -= 1;

                    }

                    //showing current page no
                    page_count.setText(String.valueOf(CurrentItem / 10 + 1));
                    page_count.setVisibility(View.VISIBLE);

                    // A new adapter is built when there is none; otherwise the appended rows are
                    // shown through a notify, keeping the scroll position.
                    if (newJobAlertAdapter == null || listView.getAdapter() == null) {

                        String parameters[] = {"AllUpdates", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
                        newJobAlertAdapter = new NewJobAlertAdapter(getContext(),
                                newJobModelArrayList, parameters);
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

                // Runs on success and on failure, so the loading footer never stays after a load.
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(footerView);
                }
                if (featureJobsLoadingStatus == 2) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            // Set after the checks above, so a banner load that finishes later sees 3 and reveals
            // the list itself.
            isRunning = false;
            featureJobsLoadingStatus = 3;

        }
    }

    /**
     * Parses a top-load reply into new rows without touching the list or the cursors. On a parse
     * error it returns the rows parsed before the error, which may be none.
     */
    ArrayList<NewJobModel> getArrayListFromTopPostJson(String result) {
        ArrayList<NewJobModel> newJobModelArrayListTemp = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Also passes the server time to Utility before the rows are read.
            Utility.updateServerTimeVar(jsonObject.getString("ServerTime"));

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                NewJobModel newJobModel = new NewJobModel();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                newJobModel.setPostPublishSeconds(jsonObject1.getString("seconds"));
                newJobModel.setPostVacancy(jsonObject1.getString("vacancies"));
                newJobModel.setPostQualification(jsonObject1.getString("qualification"));
                if (jsonObject1.has("postCategory"))
                    newJobModel.setPostCategory(jsonObject1.getString("postCategory"));
                newJobModel.setPostPosition(jsonObject1.getString("position"));
                newJobModel.setPostTitle(jsonObject1.getString("jobTitle"));
                newJobModel.setPostExpireDate(jsonObject1.getString("expiredDate"));
                newJobModel.setPostTotalRows(jsonObject1.getString("totalRows"));
                newJobModel.setPostPublishDate(jsonObject1.getString("formattedDate"));
                newJobModel.setPostId(jsonObject1.getString("postid"));
                newJobModel.setPostDescription(jsonObject1.getString("jobContent"));
                newJobModel.setPostRowId(jsonObject1.getString("row"));
                newJobModel.setCompareDate(jsonObject1.getString("postPublishDate"));
                newJobModel.setShareUrl(jsonObject1.getString("url"));
                if (jsonObject1.has("isExpired"))
                    newJobModel.setPostIsExpired(jsonObject1.getString("isExpired"));

                newJobModel.setPostIconUrl(jsonObject1.getString("orgLogo"));
                newJobModelArrayListTemp.add(newJobModel);


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newJobModelArrayListTemp;
    }

    /**
     * Fetches rows after firstPostId for the timer and for a cached start. Unlike the bottom load
     * it sets no running flag and is not kept for cancelling.
     */
    private class GetTopLabelPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... strings) {

            if (isAdded())
                return labelPostParams(strings[0], "0", firstPostId); //0 for get records from top

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Errors from a null or malformed reply are caught inside the parser; this catch
                // covers failures while inserting the rows.
                ArrayList<NewJobModel> newJobModelArrayListTemp = getArrayListFromTopPostJson(result);
                addNewTopJobsInList(newJobModelArrayListTemp);

            } catch (Exception e) {

            }

        }
    }

    /**
     * Puts the fetched rows in front of the list and keeps the visible rows still. The new rows
     * are copied first, then the old ones, into a fresh list, whose contents then replace the
     * shared list in place.
     */
    void addNewTopJobsInList(ArrayList<NewJobModel> newJobModelArrayListTemp) {
        newJobsCount = newJobModelArrayListTemp.size();
        if (newJobModelArrayListTemp != null && newJobsCount > 0) {
            ArrayList<NewJobModel> newAndOldJobsList = new ArrayList<>();
            for (int i = 0; i < newJobModelArrayListTemp.size(); i++) {
                newAndOldJobsList.add(newJobModelArrayListTemp.get(i));

            }
            for (int j = 0; j < newJobModelArrayList.size(); j++) {
                newAndOldJobsList.add(newJobModelArrayList.get(j));

            }
            newJobModelArrayList.clear();
            newJobModelArrayList.addAll(newAndOldJobsList);
            if (listView.getAdapter() != null) {
                // Captures the first visible position and that view's pixel offset before the
                // notify moves rows down.
                int firstVisibleItem = listView.getFirstVisiblePosition();
                View v = listView.getChildAt(0);
                int y = (v == null) ? 0 : v.getTop();
                newJobAlertAdapter.notifyDataSetChanged();
                // Example: position 5 at offset -12 with 3 new rows restores position 8 at offset
                // -12, so the same row stays under the user's finger.
                listView.setSelectionFromTop(firstVisibleItem + newJobsCount, y);
                scroll_up_text.setVisibility(View.VISIBLE);
            }
            // With rows present, the cache is rewritten from the merged list's first ten, but only
            // when no filter is set.
            if (!firstPostId.equals("0")) {
                if (isAdded() && archive.equals("0") && sortByExpiryDate.equals("0") && filterLabels.equals("")) {
                    dbHelper.deleteAllUpdatesPost();
                    for (int i = 0; i < 10 &&
                            i < newAndOldJobsList.size(); i++) {

                        dbHelper.insertAllUpdatesPost(newAndOldJobsList.get(i));
                    }
                }
            }

        }

    }


    /**
     * Builds and runs one blocking list request; must be called off the main thread. The filter
     * values and paging cursor travel as form fields, with fromBottom choosing the direction.
     */
    private String labelPostParams(String url, String fromBottom, String postId) {

        // With no cursor there is nothing to page from, so the request always goes out with
        // fromBottom "0".
        if (postId.equals("0")) {
            fromBottom = "0";
        }

        FormBody body = new FormBody.Builder()
                .add("fromBottom", fromBottom)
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
        Log.e("request", body.toString());
        Request request = new Request.Builder().url(url).post(body).build();

        String responseData = null;

        try {
            // Any network error is printed and null is returned.
            Response response = client.newCall(request).execute();
            // The body is read before the status is checked, so the body of a non-success reply is
            // still returned to the caller.
            responseData = response.body().string();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            // Each request's status code, message and method name are logged as an analytics event
            // before the success check.
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseData;
    }

    /**
     * Sets new filter values and restarts the list from an empty first page. The cursor and
     * compare date are reset so that the request starts over, and the list is cleared before the
     * new adapter is set.
     */
    public void applyFilter(String archive, String sortByExpiryDate, String filterLabels) {
        this.archive = archive;
        this.sortByExpiryDate = sortByExpiryDate;
        this.filterLabels = filterLabels;
        lastPostId = "0";
        lastCompareDate = null;

        if (newJobModelArrayList != null)
            newJobModelArrayList.clear();
        if (newJobAlertAdapter != null)
            newJobAlertAdapter.notifyDataSetChanged();
        // A new adapter, so that a tap opens the detail with the new filter values.
        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, new String[]{"AllUpdates", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels});
        listView.setAdapter(newJobAlertAdapter);
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }

        progressBar.setVisibility(View.VISIBLE);
        result_text.setVisibility(View.GONE);
        // Status 2 makes the coming bottom load itself hide the progress bar and show the list, as
        // the banner is not reloaded here.
        featureJobsLoadingStatus = 2;
        // A page still coming for the old filter must not land in the new list.
        if (bottomLoad != null) {
            bottomLoad.cancel(false);
        }
        new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");

    }


    /**
     * Parses a bottom-load reply, appends its rows and advances lastPostId. It returns true only
     * if every row parsed.
     */
    Boolean fillListWithJson(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            Utility.updateServerTimeVar(jsonObject.getString("ServerTime"));

            // The status text is acted on only for a first page, where lastPostId is still "0";
            // "ok" hides the result text, "no data" and any other value show a message.
            if (jsonObject.has("responsetext") && lastPostId.equals("0")) {
                String responseText = jsonObject.getString("responsetext");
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

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                NewJobModel newJobModel = new NewJobModel();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                String totalRows = jsonObject1.getString("totalRows");


                newJobModel.setPostPublishSeconds(jsonObject1.getString("seconds"));
                newJobModel.setPostVacancy(jsonObject1.getString("vacancies"));
                newJobModel.setPostQualification(jsonObject1.getString("qualification"));
                if (jsonObject1.has("postCategory"))
                    newJobModel.setPostCategory(jsonObject1.getString("postCategory"));
                newJobModel.setPostPosition(jsonObject1.getString("position"));
                newJobModel.setPostTitle(jsonObject1.getString("jobTitle"));
                newJobModel.setPostExpireDate(jsonObject1.getString("expiredDate"));
                newJobModel.setPostTotalRows(totalRows);
                newJobModel.setPostPublishDate(jsonObject1.getString("formattedDate"));

                if (i == size - 1) {
                    lastPostId = jsonObject1.getString("postid");
                }
                newJobModel.setPostId(jsonObject1.getString("postid"));
                newJobModel.setPostDescription(jsonObject1.getString("jobContent"));
                newJobModel.setPostRowId(jsonObject1.getString("row"));
                newJobModel.setCompareDate(jsonObject1.getString("postPublishDate"));
                newJobModel.setShareUrl(jsonObject1.getString("url"));
                if (jsonObject1.has("isExpired"))
                    newJobModel.setPostIsExpired(jsonObject1.getString("isExpired"));

                newJobModel.setPostIconUrl(jsonObject1.getString("orgLogo"));
                // Rows parsed before a failing field stay in the list even though the method then
                // returns false, and the cursor follows each row kept.
                newJobModelArrayList.add(newJobModel);
                lastPostId = newJobModel.getPostId();

            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*loading feature posts for the banner */

    class GetFeaturePosts extends AsyncTask<String, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Fetches the featured rows. An empty JSON object stands in for a reply that is missing or
         * fails to parse, so onPostExecute always has an object to read.
         */
        @Override
        protected JSONObject doInBackground(String... params) {
            if (!isAdded()) {
                return null;
            }
            String result = GetNewPost(params[0]);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject = new JSONObject(result);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if (!isAdded()) {
                return;
            }
            JSONArray jsonArrayNewPost = null;
            try {
                // A failed request or a reply without "featureJobs" leaves the array null.
                jsonArrayNewPost = jsonObject.getJSONArray("featureJobs");
            } catch (Exception e) {
                jsonArrayNewPost = null;
                e.printStackTrace();
            }


            // Only a reply with the array replaces the stored feature rows. After a failed fetch
            // or parse, loadDataInBanner shows the stored ones.
            if (jsonArrayNewPost != null) {
                // The stored rows are cleared only once a featureJobs array arrived, and are then
                // refilled row by row.
                dbHelper.deleteFeatureAllUpdatesAllRows();
                for (int i = 0; i < jsonArrayNewPost.length(); i++) {
                    NewJobModel newJobModel = new NewJobModel();

                    // Each row has its own try, so a row missing a required field is skipped and
                    // the rest are still stored.
                    try {
                        JSONObject jsonObject1 = jsonArrayNewPost.getJSONObject(i);
                        newJobModel.setPostTitle(jsonObject1.getString("jobTitle"));
                        newJobModel.setPostExpireDate(jsonObject1.getString("expiredDate"));
                        newJobModel.setCompareDate(jsonObject1.getString("postPublishDate"));
                        if (jsonObject1.has("seconds"))
                            newJobModel.setPostPublishSeconds(jsonObject1.getString("seconds"));
                        newJobModel.setPostPublishDate(jsonObject1.getString("formattedDate"));
                        newJobModel.setPostId(jsonObject1.getString("postid"));
                        newJobModel.setPostDescription(jsonObject1.getString("jobContent"));
                        newJobModel.setPostRowId(jsonObject1.getString("row"));
                        newJobModel.setPostDetailId(jsonObject1.getString("postdetail_id"));
                        newJobModel.setPostLocation(jsonObject1.getString("Location"));
                        newJobModel.setPostQualification(jsonObject1.getString("Qualification"));
                        newJobModel.setPostPosition(jsonObject1.getString("position"));
                        newJobModel.setPostVacancy(jsonObject1.getString("vacancies"));
                        if (jsonObject1.has("bannerImage"))
                            newJobModel.setBannerImageUrl(jsonObject1.getString("bannerImage"));
                        newJobModel.setPostCategory(jsonObject1.getString("postCategory"));
                        dbHelper.insertFeatureAllUpdates(newJobModel);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // Runs on success and on failure, so the banner and the reveal handshake always move
            // forward.
            loadDataInBanner();

        }
    }

    /**
     * Blocking request for featured posts only, with fixed zero cursor and filter fields; must run
     * off the main thread. As in labelPostParams, the body of a non-success reply is still
     * returned, and null is returned if the call throws.
     */
    private String GetNewPost(String url) {

        FormBody body = new FormBody.Builder()
                .add("postid", "0")
                .add("filter", "0")
                .add("updateViewdate", "0")
                .add("langId", Constants.LANG_ID)
                .add("fetaureJobsOnly", "1")
                .add("uuid", Utility.getUuid(getContext()))
                .add("platform", Utility.getAndroidPlatform())
                .add("appversion", Utility.getAppVersion(getContext()))
                .add("platformVersion", Utility.getAndroidVersion())
                .add("model", Utility.getDeviceName())
                .build();
        Request request = new Request.Builder().url(url).post(body).build();

        String responseData = null;

        try {
            Response response = client.newCall(request).execute();
            responseData = response.body().string();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);

            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseData;
    }

    /**
     * Shows the cached rows at once, copying each into a new model. It then starts a top load for
     * newer rows when there is a cache, or a bottom load for the first page when there is none.
     */
    private void LoadDataInListsFromDb() {
        for (NewJobModel newJobModel : dbHelper.getAllUpdatesPosts()) {
            NewJobModel newJobModelTemp = new NewJobModel();
            newJobModelTemp.setPostTitle(newJobModel.getPostTitle());
            newJobModelTemp.setPostDescription(newJobModel.getPostDescription());
            newJobModelTemp.setPostId(newJobModel.getPostId());
            newJobModelTemp.setPostRowId(newJobModel.getPostRowId());
            newJobModelTemp.setPostPublishSeconds(newJobModel.getPostPublishSeconds());
            newJobModelTemp.setPostPublishDate(newJobModel.getPostPublishDate());
            newJobModelTemp.setPostExpireDate(newJobModel.getPostExpireDate());
            newJobModelTemp.setPostTotalRows(newJobModel.getPostTotalRows());
            newJobModelTemp.setPostIconUrl(newJobModel.getPostIconUrl());
            newJobModelTemp.setPostCategory(newJobModel.getPostCategory());
            newJobModelTemp.setCompareDate(newJobModel.getCompareDate());
            newJobModelTemp.setShareUrl(newJobModel.getShareUrl());
            newJobModelArrayList.add(newJobModelTemp);
        }
        int count = newJobModelArrayList.size();

        // Both cursors come from the cached rows, so the top load asks after the first cached id
        // and later bottom loads continue after the last.
        if (count > 0) {
            firstPostId = newJobModelArrayList.get(0).getPostId();
            lastPostId = newJobModelArrayList.get(count - 1).getPostId();
            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            String parameters[] = {"AllUpdates", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
            newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, parameters);
            listView.setAdapter(newJobAlertAdapter);
            progressBar.setVisibility(View.GONE);
            lists_layout.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);

            //to scroll the list at top
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 200 ms after the adapter is set and puts the list back at its first
                    // position.
                    listView.setSelection(0);
                }
            }, 200);

        }

        else if (!Utility.isNetworkAvailable(getContext())) {
            // With no cache and no network, the retry image replaces the list and the progress
            // bar.
            lists_layout.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }


        // With a header, last visible position 15 gives (15 - 1) / 10 + 1 = 2 as the shown page.
        if (listView.getAdapter() != null) {

            // With a header, last visible position 15 shows page 14/10 + 1 = 2.
            int CurrentItem = listView.getLastVisiblePosition();
            if (listView.getHeaderViewsCount() != 0)
                CurrentItem -= 1;
            //showing current page no
            page_count.setText(String.valueOf((CurrentItem / 10 + 1)));
            page_count.setVisibility(View.VISIBLE);
        }
        showPagination();
        // "0" here means the cache was empty, so the first page is fetched from the server; this
        // runs whether or not the network is up.
        if (lastPostId.equals("0")) {
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        }
    }

}
