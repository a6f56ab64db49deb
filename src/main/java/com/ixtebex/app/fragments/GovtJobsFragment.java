/*
 * Shows a paged list of job posts for one label, with a banner of feature jobs in the list header.
 * On view creation it either fetches fresh pages from the server or first shows rows and banner
 * entries stored through DBHelper and then asks for newer ones. GetBottomLabelPosts appends older
 * pages after the lastPostId cursor, GetTopLabelPosts prepends newer posts before firstPostId
 * (also fired every 15 minutes by a timer), and GetFeaturePosts replaces the stored banner rows
 * and redraws the banner. All three share newJobModelArrayList with the list adapter, and
 * isRunning and featureJobsLoadingStatus decide when loads may start and when the list and
 * progress bar change visibility. A horizontal strip of page numbers, ten rows per page, is
 * rebuilt from list scrolling, the arrows, a typed page number or a tap on a strip entry, and
 * applyFilter resets the cursors and reloads from the first page.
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
 * Acts as click listener for its own buttons, scroll listener for the job list and item listener
 * for the page strip, so every page-strip update runs on the main thread through these callbacks.
 */
public class GovtJobsFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, CustomAdapter.OnItemClickListener {
    public ProgressBar progressBar;
    FrameLayout fab, frame_layout;
    EditText enter_page_value;
    ImageView next, previous, noInternet;
    TextView page_count, result_text, scroll_up_text;
    RelativeLayout lists_layout, page_relative_layout;
    RecyclerView page_count_recycler;
    CustomAdapter customAdapter;
    NewJobAlertAdapter newJobAlertAdapter;
    ArrayList<NewJobModel> newJobModelArrayList;
    ArrayList<NewJobModel> featureJobsArrayList;
    ListView listView;
    View footerView;
    /**
     * Set true when a bottom load starts and false when it finishes, so a fling cannot start a
     * second one and the arrows' fallback jump waits for it.
     */
    Boolean isRunning = false;
    /**
     * Load handshake between banner and list: 1 at view creation, 2 after loadDataInBanner ran
     * before any bottom load finished, 3 once a bottom load finished; whichever side sees the
     * other done reveals the list and hides the progress bar.
     */
    int featureJobsLoadingStatus;
    private OkHttpClient client;
    /**
     * Backing list of the page strip, shared with CustomAdapter; each rebuild clears it and adds
     * one RowModel per page, with at most one marked checked.
     */
    ArrayList<RowModel> stringArrayListForPagination = new ArrayList<>();
    /**
     * Set by the Next arrow and consumed by the next idle scroll state, so the page chosen by the
     * arrow is not overwritten by one recomputed from the scroll position.
     */
    boolean isNextButton = false;
    /**
     * Last state reported to onScrollStateChanged; onScroll only loads more while it is a fling.
     */
    int currentScrollState;
    /**
     * Created per view in initPageRefresher and cancelled in onDestroyView.
     */
    Timer timer;
    /**
     * The most recently started bottom load, kept so applyFilter can cancel it.
     */
    GetBottomLabelPosts bottomLoad;
    /**
     * Compare date of the newest row; passed to each new list adapter in its parameter array.
     */
    String lastCompareDate = null;
    private ViewPager viewPagerBanner;
    /**
     * Sent as "labelid" on list requests and as "filter" on the feature request.
     */
    String labelId = "98";
    /**
     * Filter values go with every list request; the default combination ("0", "0", "") is the only
     * one whose rows are cached. A post id of "0" means no cursor yet.
     */
    public String archive = "0",sortByExpiryDate = "0",filterLabels = "",lastPostId = "0", firstPostId = "0";
    /**
     * Number of rows the last top load prepended; the scroll-up hint hides once the user scrolls
     * above them.
     */
    private int newJobsCount = 0;
    private DBHelper dbHelper;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }

    /**
     * Builds the view and wires every widget, then picks a data path: on the first load of the app
     * run with network it fetches from the server, otherwise it shows stored banner and rows
     * first; either way it ends by starting the refresher and drawing the page strip.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_govt_jobs_fragmnet, container, false);
        // Each new view starts the banner/list handshake over.
        featureJobsLoadingStatus = 1;
        // A new view always starts with the default filter, which matches the condition under
        // which rows are written to the database.
        archive = "0";sortByExpiryDate = "0";filterLabels = "";
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        scroll_up_text = view.findViewById(R.id.scroll_up_text);
        scroll_up_text.startAnimation(anim);
        scroll_up_text.setOnClickListener(this);
        page_relative_layout = view.findViewById(R.id.page_relative_layout);
        dbHelper = DBHelper.getInstance(getContext());
        newJobModelArrayList = new ArrayList<>();
        featureJobsArrayList = new ArrayList<>();
        // Each view has its own client; the long read timeout lets a slow list response finish
        // rather than fail.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        fab = view.findViewById(R.id.fab);
        enter_page_value = view.findViewById(R.id.enter_page_value);
        next = view.findViewById(R.id.next);
        previous = view.findViewById(R.id.prev);
        page_count_recycler = view.findViewById(R.id.page_count_recycler);
        page_count = view.findViewById(R.id.page_count);
        // Must run after fab, the arrows, the page field, the strip and page_relative_layout are
        // found, because it wires all of them.
        initPager();
        listView = view.findViewById(R.id.listview);
        // Any touch on the list folds the page panel back into the fab; returning false leaves the
        // touch to the list so it still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                page_relative_layout.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
                return false;
            }
        });
        lists_layout = view.findViewById(R.id.lists_layout);
        lists_layout.setVisibility(View.INVISIBLE);
        noInternet = view.findViewById(R.id.no_internet);
        result_text = view.findViewById(R.id.result_text);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // The header holds the banner pager; because it is a list header, page maths elsewhere
        // subtracts one position for it.
        View header = inflater.inflate(R.layout.latestnewjob_listview_header, null);
        viewPagerBanner = header.findViewById(R.id.viewPagerBanner);
        viewPagerBanner.setPageMargin(10);
        frame_layout = header.findViewById(R.id.frame_layout);
        // Stays hidden until loadDataInBanner finds at least one feature job.
        frame_layout.setVisibility(View.GONE);
        TabLayout tabLayout = header.findViewById(R.id.tabDots);
        tabLayout.setupWithViewPager(viewPagerBanner, true);
        listView.addHeaderView(header);
        noInternet.setOnClickListener(this);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                .getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loading row shown under the list while a fling-triggered bottom load runs.
        footerView = layoutInflater.inflate(R.layout.footerview, null, false);
        listView.setOnScrollListener(this);
        // Only the first stored row is read, to take its compare date; with no stored rows
        // lastCompareDate stays null.
        if(MyApplication.JobFirstLoad && Utility.isNetworkAvailable(getContext())) {
            ArrayList<NewJobModel> allSaveLatestJobs = new ArrayList<>(dbHelper.getGovtJobs());
            for (NewJobModel newJobModel : allSaveLatestJobs) {
                lastCompareDate = newJobModel.getCompareDate();
                break;
            }
            // Cursors at "0" make the bottom load fetch the first page, and a null adapter makes
            // it build a new one.
            lastPostId = "0";firstPostId = "0";
            newJobAlertAdapter = null;
            new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        }
        else {
            // Cached path: stored banner and rows appear at once, and LoadDataInListsFromDb itself
            // asks for newer posts or the first page.
            loadDataInBanner();
            LoadDataInListsFromDb();
            if(Utility.isNetworkAvailable(getContext()))
                new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");

        }
        initPageRefresher();
        showPagination();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view starts its own refresher, so this view's one stops with it.
        timer.cancel();
    }

    // Checks for posts newer than the first one in the list every 15 minutes
    void initPageRefresher() {
        // 1000 × 60 × 15 = 900,000 ms, used both as first delay and as period, so the first check
        // comes 15 minutes after the view is built.
        final int DELAY = 1000*60*15;
        // Created on the main thread, so the posted body runs there and can touch the list; the
        // TimerTask itself runs on the Timer's own thread.
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // With an empty list there is no newest row to anchor on, so nothing
                            // is requested.
                            if(newJobModelArrayList.size() > 0) {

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
        // When the fragment is not attached the timer is still created, so onDestroyView can
        // cancel it, but no task is scheduled.
        if(isAdded()) {

            timer.schedule(doAsynchronousTask, DELAY, DELAY);
        }
    }

    /**
     * Counts data rows by taking the adapter count, which includes header and footer views, minus
     * those views, then rounds up to pages of ten; for example 24 entries with one header and one
     * footer give 22 rows and 3 pages, while exactly 20 rows give 2. With no adapter it returns 0.
     */
    int getLastPageNoOfCurrentList() {
        int lastPageNo = 0;
        if (listView.getAdapter() != null) {
            int listSize = listView.getAdapter().getCount();
            int headerCount = listView.getHeaderViewsCount();
            int footerCount = listView.getFooterViewsCount();
            if (listView.getHeaderViewsCount() != 0 || listView.getFooterViewsCount() != 0) {
                listSize = listSize - headerCount - footerCount;
            }
            if (listSize % 10 == 0) {
                lastPageNo = listSize / 10;
            } else {
                lastPageNo = (listSize / 10) + 1;
            }
        }
        return lastPageNo;
    }

    /**
     * Hooks the strip to a horizontal RecyclerView sharing stringArrayListForPagination, hides the
     * page panel and fab, and handles the Done key of the page field.
     */
    void initPager() {
        customAdapter = new CustomAdapter(stringArrayListForPagination, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        page_count_recycler.setLayoutManager(layoutManager);
        page_count_recycler.setAdapter(customAdapter);
        page_relative_layout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        enter_page_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled, and only while attached, since it calls
                // getResources and getActivity.
                if (isAdded() && actionId == EditorInfo.IME_ACTION_DONE) {
                    int check_pos = 0;
                    int PAGE_NO = getLastPageNoOfCurrentList();
                    int enter_page_no = 0;
                    String inputPageNo = enter_page_value.getText().toString().trim();
                    // Empty or non-numeric input leaves enter_page_no at 0, which the range check
                    // below rejects.
                    if (!inputPageNo.isEmpty() && Utility.isNumeric(inputPageNo)) {
                        enter_page_no = Integer.parseInt(inputPageNo);
                    }
                    // Accepts 1 up to one past the strip's current size; with 3 strip entries,
                    // pages 1 to 4 pass, and page 3 gives list position (3 − 1) × 10 = 20.
                    if (enter_page_no <= stringArrayListForPagination.size() + 1 && enter_page_no > 0) {
                        check_pos = enter_page_no;
                        int scroll_pos = (enter_page_no) * 10 - 10;
                        // The page just past the strip scrolls smoothly toward the end; any other
                        // page jumps there at once.
                        if (check_pos == stringArrayListForPagination.size() + 1) {
                            listView.smoothScrollToPosition(scroll_pos);
                        } else {
                            listView.setSelection(scroll_pos);
                        }
                        stringArrayListForPagination.clear();
                        // The strip is rebuilt with the current page count; if the entered page is
                        // beyond it, no entry ends up checked.
                        for (int i = 0; i < PAGE_NO; i++) {
                            RowModel rowModel = new RowModel();
                            rowModel.setPageNo(String.valueOf(i + 1));
                            if (i == check_pos - 1) {
                                rowModel.setChecked(true);
                            } else {
                                rowModel.setChecked(false);
                            }
                            stringArrayListForPagination.add(rowModel);
                        }
                        customAdapter.notifyDataSetChanged();
                        page_count_recycler.scrollToPosition(check_pos - 1);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.invalid_page_no), Toast.LENGTH_SHORT).show();
                    }
                    // Hides the soft keyboard from whichever view has focus once input is handled.
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });
    }

    /**
     * Moves the strip's checked page one step and scrolls the list to it: finds the checked index
     * (the last one if several), clamps the move, rebuilds the strip and jumps ten rows per page.
     */
    void nextPreviousArrowClick(int id) {
        int check_pos = 0;
        boolean isChecked = false, needToScroll = false;
        int PAGE_NO = getLastPageNoOfCurrentList();
        for (int i = 0; i < stringArrayListForPagination.size(); i++) {
            RowModel rowModel = stringArrayListForPagination.get(i);
            if (rowModel.getChecked()) {
                check_pos = i;
                isChecked = true;
            }
        }
        // Next is allowed while the index is below the page count, so it can reach PAGE_NO, one
        // past the last entry; for example with 3 pages and index 2 checked, Next gives index 3,
        // no entry is checked and the list scrolls smoothly to position 40.
        if (id == R.id.next && check_pos < PAGE_NO && isChecked) {
            check_pos++;
            needToScroll = true;
        } else if (id == R.id.prev && check_pos > 0 && isChecked) {
            check_pos--;
            needToScroll = true;
        }
        // With no checked entry and no bottom load running, the last page is selected instead.
        if (!isChecked && !isRunning) {
            check_pos = PAGE_NO - 1;
            needToScroll = true;
        }
        if (needToScroll) {
            stringArrayListForPagination.clear();
            for (int i = 0; i < PAGE_NO; i++) {
                RowModel rowModel = new RowModel();
                rowModel.setPageNo(String.valueOf(i + 1));
                if (i == check_pos) {
                    rowModel.setChecked(true);
                } else {
                    rowModel.setChecked(false);
                }
                stringArrayListForPagination.add(rowModel);
            }
            customAdapter.notifyDataSetChanged();
            Log.e("nextPreviousArrowClick", " checkpos " + check_pos + " PAGE_NO " + PAGE_NO + " stringArrayListForPagination.size() " + stringArrayListForPagination.size());
            if (check_pos == PAGE_NO && id == R.id.next && check_pos >= stringArrayListForPagination.size()) {
                listView.smoothScrollToPosition(check_pos * 10 + 10);
            } else {
                // The list position is the page index times ten; index 1 jumps to position 10.
                int scroll_pos = check_pos * 10 + 10 - 10;
                listView.setSelection(scroll_pos);
            }
            page_count_recycler.scrollToPosition(check_pos);
        }
    }

    /**
     * Selects the tapped strip entry and jumps the list to its first position, pos × 10; tapping
     * index 2 jumps to position 20.
     */
    @Override
    public void onItemClick(View v, int pos) {
        int PAGE_NO = getLastPageNoOfCurrentList();
        int scroll_pos = ((pos + 1) * 10) - 10;
        Log.e("onItemClick", String.valueOf(pos));
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel rowModel = new RowModel();
            rowModel.setPageNo(String.valueOf(i + 1));
            if (i == pos) {
                rowModel.setChecked(true);
            } else {
                rowModel.setChecked(false);
            }
            stringArrayListForPagination.add(rowModel);
        }
        customAdapter.notifyDataSetChanged();
        listView.setSelection(scroll_pos);
    }

    /**
     * Rebuilds the strip with the last page checked and scrolls the strip to its end; with no rows
     * the strip is emptied and the scroll target is −1.
     */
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

    /**
     * Only when scrolling stops does it rebuild the strip with the page of the last visible row
     * checked; with the header present one position is subtracted first, so a last visible
     * position of 25 gives (25 − 1) / 10 = 2, the third page.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int pageCount = 0;
        currentScrollState = scrollState;
        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisiblePosition = view.getLastVisiblePosition();
        if (listView.getHeaderViewsCount() != 0) {
            pageCount = (lastVisiblePosition - 1) / 10;
        } else {
            pageCount = (lastVisiblePosition / 10);
        }
        Log.e("onScrollStateChanged", " " + scrollState + "firstVisibleItem " + firstVisibleItem + " lastVisiblePosition " + lastVisiblePosition);
        // A stop that follows the Next arrow only clears isNextButton and leaves the arrow's
        // selection in place.
        if (currentScrollState == SCROLL_STATE_IDLE) {
            if (!isNextButton) {
                int PAGE_NO = getLastPageNoOfCurrentList();
                stringArrayListForPagination.clear();
                for (int i = 0; i < PAGE_NO; i++) {
                    RowModel rowModel = new RowModel();
                    rowModel.setPageNo(String.valueOf(i + 1));
                    if (i == pageCount) {
                        rowModel.setChecked(true);
                    } else {
                        rowModel.setChecked(false);
                    }
                    stringArrayListForPagination.add(rowModel);
                }
                customAdapter.notifyDataSetChanged();
                page_count_recycler.scrollToPosition(pageCount);
            } else {
                isNextButton = false;
            }
        }
    }

    /**
     * Keeps the page label current on every scroll frame and starts a bottom load when a fling
     * nears the end of the list.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int pageCount = 0;
        Log.e("onScroll", " " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " ");
        // One past the last visible position; with the header present, first 0 and 12 visible give
        // (12 − 2) / 10 + 1 = 2, since rows 1 to 10 are page 1 and row 11 is page 2.
        int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
        if (totalItemCount != 0) {
            if (listView.getHeaderViewsCount() != 0) {
                pageCount = ((lastVisibleItemIndex - 2) / 10) + 1;
            } else {
                pageCount = ((lastVisibleItemIndex - 1) / 10) + 1;
            }
            page_count.setText(String.valueOf(pageCount));
        } else {
            fab.setVisibility(View.GONE);
        }

        // Load the next page when a fling reaches the end of the list
        if (totalItemCount != 0 && (lastVisibleItemIndex >= totalItemCount - 2) && !isRunning && currentScrollState == SCROLL_STATE_FLING) {
            if(Utility.isNetworkAvailable(getContext())) {
                new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            }

        }
        // The hint for new rows hides once the top is reached or the last visible position is
        // above the prepended rows, and the count resets.
        if(scroll_up_text.getVisibility() == View.VISIBLE &&(firstVisibleItem == 0 || lastVisibleItemIndex < newJobsCount)){
            scroll_up_text.setVisibility(View.GONE);
            newJobAlertAdapter.notifyDataSetChanged();
            newJobsCount = 0;
        }
    }

    /**
     * Appends stored rows to the shared list, copying the fields listed below, then picks cursors
     * from the first and last rows. With rows it also requests newer posts and shows the list;
     * with none and no network it shows the no-internet image; with none stored it requests the
     * first page.
     */
    private void LoadDataInListsFromDb() {
        ArrayList<NewJobModel> allSaveLatestJobs = new ArrayList<>(dbHelper.getGovtJobs());
        for (NewJobModel newJob : allSaveLatestJobs) {
            NewJobModel newJobModel = new NewJobModel();
            newJobModel.setPostTitle(newJob.getPostTitle());
            newJobModel.setPostDescription(newJob.getPostDescription());
            newJobModel.setPostId(newJob.getPostId());
            newJobModel.setPostRowId(newJob.getPostRowId());
            newJobModel.setPostPublishSeconds(newJob.getPostPublishSeconds());
            newJobModel.setPostPublishDate(newJob.getPostPublishDate());
            newJobModel.setPostExpireDate(newJob.getPostExpireDate());
            newJobModel.setPostTotalRows(newJob.getPostTotalRows());
            newJobModel.setPostIconUrl(newJob.getPostIconUrl());
            newJobModel.setPostCategory(newJob.getPostCategory());
            newJobModel.setCompareDate(newJob.getCompareDate());
            newJobModel.setShareUrl(newJob.getShareUrl());
            newJobModelArrayList.add(newJobModel);
        }
        int listSize = newJobModelArrayList.size();
        if(listSize > 0){
            // The newest stored row anchors the top load and the oldest anchors the next bottom
            // load.
            firstPostId = newJobModelArrayList.get(0).getPostId();
            lastPostId = newJobModelArrayList.get(listSize - 1).getPostId();
            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            String[] parameters = {"Jobs", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
            newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, parameters);
            listView.setAdapter(newJobAlertAdapter);
            progressBar.setVisibility(View.GONE);
            lists_layout.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);
            // The jump to the first row runs 200 ms later through the main looper rather than
            // right after setAdapter.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            }, 200);
        }
        else if(!Utility.isNetworkAvailable(getContext())) {
            lists_layout.setVisibility(View.GONE);
            noInternet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        int PAGE_COUNT = 0;
        if (listView.getAdapter() != null) {
            // Java division truncates toward zero, so a last visible position of −1 before layout
            // gives (−2) / 10 = 0 and the label shows page 1.
            int lastVisiblePosition = listView.getLastVisiblePosition();
            if (listView.getHeaderViewsCount() != 0) {
                PAGE_COUNT = (lastVisiblePosition - 1) / 10;
            } else {
                PAGE_COUNT = (lastVisiblePosition / 10);
            }
            page_count.setText(String.valueOf(PAGE_COUNT + 1));
            page_count.setVisibility(View.VISIBLE);
        }
        showPagination();
        // Still "0" here only when no stored rows set a cursor, so the first page is fetched from
        // the server.
        if (lastPostId.equals("0")) {
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        }
    }

    /**
     * Rebuilds featureJobsArrayList from the stored feature jobs; the same list object is cleared
     * and refilled, so after the first call the existing pager adapter only needs notifying.
     */
    void loadDataInBanner(){
        featureJobsArrayList.clear();
        ArrayList<NewJobModel> allFeatureJobs = new ArrayList<>(dbHelper.getFeatureJobs());
        for (NewJobModel featureJob : allFeatureJobs) {
            NewJobModel newJobModel = new NewJobModel();
            newJobModel.setPostTitle(featureJob.getPostTitle());
            newJobModel.setPostDescription(featureJob.getPostDescription());
            newJobModel.setPostId(featureJob.getPostId());
            newJobModel.setPostRowId(featureJob.getPostRowId());
            newJobModel.setPostPublishSeconds(featureJob.getPostPublishSeconds());
            newJobModel.setPostPublishDate(featureJob.getPostPublishDate());
            newJobModel.setPostExpireDate(featureJob.getPostExpireDate());
            newJobModel.setPostTotalRows(featureJob.getPostTotalRows());
            newJobModel.setPostIconUrl(featureJob.getPostIconUrl());
            newJobModel.setPostLocation(featureJob.getPostLocation());
            newJobModel.setPostPosition(featureJob.getPostPosition());
            newJobModel.setPostVacancy(featureJob.getPostVacancy());
            newJobModel.setCompareDate(featureJob.getCompareDate());
            newJobModel.setBannerImageUrl(featureJob.getBannerImageUrl());
            newJobModel.setPostCategory(featureJob.getPostCategory());
            featureJobsArrayList.add(newJobModel);
        }
        if (featureJobsArrayList.size() > 0) {
            if(frame_layout.getVisibility() == View.GONE)
                frame_layout.setVisibility(View.VISIBLE);
            if (viewPagerBanner.getAdapter() != null) {
                viewPagerBanner.getAdapter().notifyDataSetChanged();
            } else {
                ViewPagerAdapterHomeScreenBanner viewPagerAdapter = new ViewPagerAdapterHomeScreenBanner(getContext(), featureJobsArrayList);
                viewPagerBanner.setAdapter(viewPagerAdapter);
            }
        }else{
            frame_layout.setVisibility(View.GONE);
        }

        // If a bottom load already finished (status 3), the banner side reveals the list;
        // otherwise it records status 2 so the bottom load does it.
        if (featureJobsLoadingStatus != 3) {
            featureJobsLoadingStatus = 2;
        }
        else {
            lists_layout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // The page panel opens only when there are rows to page through.
                if (newJobModelArrayList.size() > 0) {
                    if (page_relative_layout.getVisibility() != View.VISIBLE) {
                        page_relative_layout.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.GONE);
                    }
                }
                else{
                    page_relative_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.prev:
                nextPreviousArrowClick(view.getId());
                break;
            case R.id.next:
                // Set before the arrow scrolls the list, so the idle state that follows keeps the
                // arrow's selection.
                isNextButton = true;
                nextPreviousArrowClick(view.getId());
                break;
            case R.id.no_internet:
                // Retry restarts both the list and banner loads, with the progress bar shown until
                // they settle.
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
     * Prepends newer rows to the shared list while keeping the user's view still, refreshes the
     * cache under the default filter, and chains another top load when the batch was full.
     */
    void addNewTopJobsInList(ArrayList<NewJobModel> newJobModelTopArrayList){

        if(newJobModelTopArrayList != null) {
            // Set before the empty check, so an empty batch resets the count to 0 while a null
            // batch leaves it as it was.
            newJobsCount = newJobModelTopArrayList.size();
            if (newJobsCount > 0) {

                ArrayList<NewJobModel> allNewJobsArrayList = new ArrayList<>();
                for (int i = 0; i < newJobModelTopArrayList.size(); i++) {
                    allNewJobsArrayList.add(newJobModelTopArrayList.get(i));
                }
                for (int i = 0; i < newJobModelArrayList.size(); i++) {
                    allNewJobsArrayList.add(newJobModelArrayList.get(i));
                }
                newJobModelArrayList.clear();
                newJobModelArrayList.addAll(allNewJobsArrayList);
                // Saves the first visible position and its pixel offset, then shifts by the number
                // of new rows; with position 5 at −30 px and 3 new rows the list is placed at
                // position 8, −30 px, so the same rows stay on screen.
                if (listView.getAdapter() != null) {
                    int index = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    newJobAlertAdapter.notifyDataSetChanged();
                    listView.setSelectionFromTop(index + newJobsCount, top);
                    scroll_up_text.setVisibility(View.VISIBLE);

                }
                // The cache holds only the newest ten rows and is rewritten only under the default
                // filter and once a top cursor exists.
                if (!firstPostId.equals("0") && isAdded() && archive.equals("0") && sortByExpiryDate.equals("0") && filterLabels.equals("")) {
                    dbHelper.deleteGovtJobs();
                    for (int i = 0; i < 10 && i < allNewJobsArrayList.size(); i++) {
                        dbHelper.insertGovtJobs(allNewJobsArrayList.get(i));
                    }
                }
                // A batch of ten or more may not reach the present, so another top load starts
                // from the new newest row.
                if(newJobsCount >= 10){
                    try {
                        if(newJobModelArrayList.size() > 0) {
                            firstPostId = newJobModelArrayList.get(0).getPostId();
                            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
                            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses a list response into new models, updating the server time first; a null or malformed
     * response, or a row missing a required key, stops parsing and returns the rows read so far,
     * possibly none.
     */
    ArrayList<NewJobModel> getArrayListFromTopPostJson(String jsonString) {
        ArrayList<NewJobModel> newJobModelTopArrayList = new ArrayList<>();
        NewJobModel newJobModel;
        try {
            JSONObject object = new JSONObject(jsonString);
            Utility.updateServerTimeVar(object.getString("ServerTime"));
            JSONArray dataArray = object.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                newJobModel = new NewJobModel();
                JSONObject dataObject = dataArray.getJSONObject(i);
                newJobModel.setPostPublishSeconds(dataObject.getString("seconds"));
                newJobModel.setPostVacancy(dataObject.getString("vacancies"));
                newJobModel.setPostQualification(dataObject.getString("qualification"));
                if(dataObject.has("postCategory"))
                    newJobModel.setPostCategory(dataObject.getString("postCategory"));
                newJobModel.setPostPosition(dataObject.getString("position"));
                newJobModel.setPostTitle(dataObject.getString("jobTitle"));
                newJobModel.setPostExpireDate(dataObject.getString("expiredDate"));
                newJobModel.setPostTotalRows(dataObject.getString("totalRows"));
                newJobModel.setPostPublishDate(dataObject.getString("formattedDate"));
                newJobModel.setPostId(dataObject.getString("postid"));
                newJobModel.setPostDescription(dataObject.getString("jobContent"));
                newJobModel.setPostRowId(dataObject.getString("row"));
                newJobModel.setCompareDate(dataObject.getString("postPublishDate"));
                newJobModel.setShareUrl(dataObject.getString("url"));
                if (dataObject.has("isExpired"))
                    newJobModel.setPostIsExpired(dataObject.getString("isExpired"));
                newJobModel.setPostIconUrl(dataObject.getString("orgLogo"));
                newJobModelTopArrayList.add(newJobModel);
            }
            return newJobModelTopArrayList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newJobModelTopArrayList;
    }

    /**
     * Fetches posts newer than firstPostId; parsing and merging happen in onPostExecute on the
     * main thread.
     */
    private class GetTopLabelPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            if(isAdded()) {
                // fromBottom "0" asks for posts above the cursor; labelPostParams forces the same
                // when the cursor is "0".
                json = labelPostParams(params[0], "0", firstPostId);

            }

            return json;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {

                // A null response from a detached fragment parses to an empty list, so nothing is
                // merged.
                ArrayList<NewJobModel> newJobModelTopArrayList = getArrayListFromTopPostJson(res);
                addNewTopJobsInList(newJobModelTopArrayList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches feature jobs, replaces the stored ones with them and reloads the banner from the
     * database.
     */
    class GetFeaturePosts extends AsyncTask<String, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected JSONObject doInBackground(String... url) {
                // An unparseable response becomes an empty object, and a detached fragment yields
                // null; both leave featureJobsJsonArray null below.
                if(isAdded()) {
                    String responseFromServer = GetNewPost(url[0]);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject = new JSONObject(responseFromServer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return jsonObject;
                }
                else{
                    return null;
                }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if(isAdded()) {
            JSONArray featureJobsJsonArray = null;
            try {
                // Without a featureJobs array, including on a null result, it stays null. The
                // stored feature jobs are then kept and shown in the banner.
                featureJobsJsonArray = jsonObject.getJSONArray("featureJobs");
            } catch (Exception e) {
                featureJobsJsonArray = null;
                e.printStackTrace();
            }
                if (featureJobsJsonArray != null) {
                    // Old rows are deleted only once a new array exists, so an empty array clears
                    // the banner; each row is parsed and inserted on its own, so a row missing a
                    // required key is skipped and the rest are kept.
                    dbHelper.deleteFeatureJobAllRows();
                    for (int i = 0; i < featureJobsJsonArray.length(); i++) {
                        NewJobModel newJobModel = new NewJobModel();
                        try {
                            JSONObject dataObject = featureJobsJsonArray.getJSONObject(i);
                            newJobModel.setPostTitle(dataObject.getString("jobTitle"));
                            newJobModel.setPostExpireDate(dataObject.getString("expiredDate"));
                            newJobModel.setCompareDate(dataObject.getString("postPublishDate"));
                            if(dataObject.has("seconds"))
                                newJobModel.setPostPublishSeconds(dataObject.getString("seconds"));
                            newJobModel.setPostPublishDate(dataObject.getString("formattedDate"));
                            newJobModel.setPostId(dataObject.getString("postid"));
                            newJobModel.setPostDescription(dataObject.getString("jobContent"));
                            newJobModel.setPostRowId(dataObject.getString("row"));
                            newJobModel.setPostDetailId(dataObject.getString("postdetail_id"));
                            newJobModel.setPostLocation(dataObject.getString("Location"));
                            newJobModel.setPostPosition(dataObject.getString("position"));
                            newJobModel.setPostVacancy(dataObject.getString("vacancies"));
                            if (dataObject.has("bannerImage"))
                                newJobModel.setBannerImageUrl(dataObject.getString("bannerImage"));
                            newJobModel.setPostCategory(dataObject.getString("postCategory"));
                            dbHelper.insertFeatureJobs(newJobModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

            }
                loadDataInBanner();

        }
        }
    }

    /**
     * Fetches the page after lastPostId, appends it to the shared list and updates cache, adapter,
     * labels and the strip.
     */
    private class GetBottomLabelPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Marks a load in flight and registers this task so applyFilter can cancel it.
            isRunning = true;
            bottomLoad = this;
            // Only warns when offline; the request still goes ahead and fails in the background.
            if(isAdded() && !Utility.isNetworkAvailable(getContext())){
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String json = null;
            if(isAdded()) {
                // fromBottom "1" asks for rows below the cursor; with no cursor it becomes "0" and
                // the first page is returned.
                json = labelPostParams(params[0], "1", lastPostId);

            }

            return json;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if(isAdded()) {

            if (fillListWithJson(res)) {
                // The first successful default-filter load of the app run caches the top ten rows
                // and clears JobFirstLoad, so later views take the cached path.
                if(MyApplication.JobFirstLoad && sortByExpiryDate.equals("0") && archive.equals("0") && filterLabels.equals("")) {
                    MyApplication.JobFirstLoad = false;
                    dbHelper.deleteGovtJobs();
                    for (int i = 0; i < 10 && i < newJobModelArrayList.size(); i++) {
                        dbHelper.insertGovtJobs(newJobModelArrayList.get(i));
                    }
                }
                int PAGE_NO = 0;
                // Page label from the last visible row, with one position taken off for the
                // header.
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (listView.getHeaderViewsCount() != 0) {
                    PAGE_NO = (lastVisiblePosition - 1) / 10;
                } else {
                    PAGE_NO = (lastVisiblePosition / 10);
                }

                page_count.setText(String.valueOf(PAGE_NO + 1));
                page_count.setVisibility(View.VISIBLE);
                // Built once per view and by applyFilter. Later loads only notify the adapter of rows
                // appended to the shared list.
                if (newJobAlertAdapter == null || listView.getAdapter() == null) {
                    String[] parameters = {"Jobs", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels};
                    newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, parameters);
                    listView.setAdapter(newJobAlertAdapter);
                } else {
                    newJobAlertAdapter.notifyDataSetChanged();
                }

                // Status 2 means the banner has loaded, so the list is revealed here.
                if (featureJobsLoadingStatus == 2) {
                    lists_layout.setVisibility(View.VISIBLE);
                }
                showPagination();
            }
            // The loading footer goes after every finished request, successful or not.
            if (listView.getFooterViewsCount() == 1) {
                listView.removeFooterView(footerView);
            }
            if (featureJobsLoadingStatus == 2) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
            // Runs even when detached; status 3 tells a later loadDataInBanner to reveal the list
            // itself.
            isRunning = false;
            featureJobsLoadingStatus = 3;
        }
    }

    /**
     * Sends one blocking list request from a background thread and logs an analytics event with
     * status code, message and API name. The body is read before the status check, so an
     * unsuccessful response still returns its body; only a failed call returns null.
     */
    private String labelPostParams(String url, String fromBottom, String postId) {
        String responseFromServer = null;
        // Without a cursor there is nothing to page below, so the request asks for the top of the
        // list.
        if (postId.equals("0")) {
            fromBottom = "0";
        }
        RequestBody formBody = new FormBody.Builder()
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
        Log.e("request", formBody.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        // Paging is driven by the post id cursor; "page" is always sent as "1".
        try {
            Response response = client.newCall(request).execute();
            responseFromServer = response.body().string();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseFromServer;
    }

    /**
     * Switches the filter and restarts the list from the first page: resets cursors, empties the
     * shared list, installs a fresh adapter and footer-free list, then starts one new bottom load.
     */
    public void applyFilter(String archive, String sortByExpiryDate, String filterLabels) {
        this.archive = archive;
        this.sortByExpiryDate = sortByExpiryDate;
        this.filterLabels = filterLabels;
        // Cursor back to "0" so the new load fetches the first page of the new filter.
        lastPostId = "0";
        lastCompareDate = null;
        if(newJobModelArrayList != null)
            newJobModelArrayList.clear();
        if(newJobAlertAdapter != null)
            newJobAlertAdapter.notifyDataSetChanged();
        // A new adapter, so that a tap opens the detail with the new filter values.
        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, new String[]{"Jobs", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels});
        listView.setAdapter(newJobAlertAdapter);
        if (listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(footerView);
        }
        // Status 2 makes the coming bottom load reveal the list and hide the progress bar.
        featureJobsLoadingStatus = 2;
        progressBar.setVisibility(View.VISIBLE);
        result_text.setVisibility(View.GONE);
        // A page still coming for the old filter must not land in the new list.
        if (bottomLoad != null) {
            // cancel(false) lets a running doInBackground finish, but AsyncTask then skips its
            // onPostExecute, so its rows are never appended.
            bottomLoad.cancel(false);
        }
        new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
    }

    /**
     * Appends a list response to the shared list and advances lastPostId row by row; returns false
     * when the JSON, server time or data array cannot be read or a row lacks a required key,
     * keeping rows appended before the failure.
     */
    Boolean fillListWithJson(String jsonString) {
        NewJobModel newJobModel;
        try {
            JSONObject object = new JSONObject(jsonString);
            Utility.updateServerTimeVar(object.getString("ServerTime"));
            // The response text is shown only for a first page, where "no data" or any other
            // non-ok text replaces the empty list with a message.
            if (object.has("responsetext")) {
                if (lastPostId.equals("0")) {
                    String responseText = object.getString("responsetext");
                    if (responseText.equalsIgnoreCase("ok")) {
                        result_text.setVisibility(View.GONE);
                    }
                    else if(responseText.equalsIgnoreCase("no data")){
                        result_text.setText(getResources().getString(R.string.no_data));
                        result_text.setVisibility(View.VISIBLE);
                    }
                    else{
                        result_text.setText(getResources().getString(R.string.error));
                        result_text.setVisibility(View.VISIBLE);
                    }
                }
            }
            JSONArray dataArray = object.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                newJobModel = new NewJobModel();
                JSONObject dataObject = dataArray.getJSONObject(i);
                String totalRows = dataObject.getString("totalRows");
                newJobModel.setPostPublishSeconds(dataObject.getString("seconds"));
                newJobModel.setPostVacancy(dataObject.getString("vacancies"));
                newJobModel.setPostQualification(dataObject.getString("qualification"));
                if(dataObject.has("postCategory"))
                    newJobModel.setPostCategory(dataObject.getString("postCategory"));
                newJobModel.setPostPosition(dataObject.getString("position"));
                newJobModel.setPostTitle(dataObject.getString("jobTitle"));
                newJobModel.setPostExpireDate(dataObject.getString("expiredDate"));
                newJobModel.setPostTotalRows(totalRows);
                newJobModel.setPostPublishDate(dataObject.getString("formattedDate"));
                // The last row moves the cursor, as does each row kept, so after a failure it
                // stays at the last row kept.
                if (i == dataArray.length() - 1)
                    lastPostId = dataObject.getString("postid");
                newJobModel.setPostId(dataObject.getString("postid"));
                newJobModel.setPostDescription(dataObject.getString("jobContent"));
                newJobModel.setPostRowId(dataObject.getString("row"));
                newJobModel.setCompareDate(dataObject.getString("postPublishDate"));
                newJobModel.setShareUrl(dataObject.getString("url"));
                if (dataObject.has("isExpired"))
                    newJobModel.setPostIsExpired(dataObject.getString("isExpired"));
                newJobModel.setPostIconUrl(dataObject.getString("orgLogo"));
                newJobModelArrayList.add(newJobModel);
                lastPostId = newJobModel.getPostId();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the feature-only request with post id "0" and the label as filter; response handling
     * matches labelPostParams, returning the body even on an unsuccessful status and null only
     * when the call fails.
     */
    private String GetNewPost(String url) {
        String responseFromServer = null;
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
        try {
            Response response = client.newCall(request).execute();
            responseFromServer = response.body().string();
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseFromServer;
    }

}
