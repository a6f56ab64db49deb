/*
 * Shows a paged list of posts for one label id, with a banner of featured posts in the list
 * header, a page-number strip, and a floating button that reveals the strip. On the first load of
 * the process with a connection, both featured and list posts come from the server; otherwise the
 * cached banner and list are shown first and then refreshed. List posts arrive through two calls:
 * a bottom fetch that appends posts after lastPostId, and a top fetch that prepends posts newer
 * than firstPostId. The top fetch runs after a cache load and every 15 minutes. The AsyncTasks
 * read and write the fragment's shared fields (the post list, cursors, filter strings, isRunning,
 * featureJobsLoadingStatus) in onPreExecute and onPostExecute, while their HTTP calls run in
 * doInBackground. The progress bar gives way to the list only once both the banner load and the
 * list load have finished.
 */
package com.ixtebex.app.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
 * The fragment is the click listener for its buttons, the item listener of the page strip adapter
 * and the scroll listener of the list, so all these callbacks drive the same pagination state.
 */
public class ResultsFragment  extends Fragment implements View.OnClickListener, CustomAdapter.OnItemClickListener, AbsListView.OnScrollListener {

    /**
     * Adapter over stringArrayListForPagination that draws the horizontal page-number strip; every
     * pagination method calls notifyDataSetChanged on it after rebuilding that list.
     */
    CustomAdapter customAdapter;
    EditText enter_page_value;
    RelativeLayout page_relative_layout,lists_layout;
    FrameLayout fab,frame_layout;
    /**
     * Last state passed to onScrollStateChanged; onScroll compares it with SCROLL_STATE_FLING so
     * that the next page is only requested while the user flings.
     */
    int currentScrollState;
    Timer timer;
    /**
     * One RowModel per page of ten posts, numbered from "1", normally with one row checked as the
     * current page. Every pagination method clears and rebuilds it wholesale instead of updating
     * rows in place.
     */
    ArrayList<RowModel> stringArrayListForPagination = new ArrayList<>();
    ImageView next, previous,noInternet;
    RecyclerView page_count_recycler;
    ListView listView;
    /**
     * True from a bottom fetch's onPreExecute until its onPostExecute, so onScroll starts no
     * second page load while one is in flight.
     */
    Boolean isRunning = false;

    TextView page_count,result_text,scroll_up_text;
    NewJobAlertAdapter newJobAlertAdapter;
    /**
     * The posts shown by the list, newest first. Bottom fetches append to it, top fetches prepend
     * to it, and the list adapter is built over this same list object, so changes appear after
     * notifyDataSetChanged.
     */
    ArrayList<NewJobModel>newJobModelArrayList;
    public ProgressBar progressBar;
    View footerView;
    /**
     * Set by the next arrow so that the idle scroll state following its jump does not recompute
     * the checked page from the visible rows; onScrollStateChanged clears it after skipping once.
     */
    boolean isNextButton = false;
    /**
     * Built in onCreateView with 90 second connect and write timeouts and a 180 second read
     * timeout, and called synchronously from the AsyncTask background threads.
     */
    private OkHttpClient client;

    /**
     * lastCompareDate holds the compare date of the newest post and is passed to the list adapter.
     * labelId is sent with every list and feature request and is never reassigned in this class.
     */
    String lastCompareDate = null,labelId="1645";
    /**
     * Filter values sent with every list request. Only while all three hold these defaults are
     * results written to the local cache.
     */
    public String archive = "0" ,sortByExpiryDate = "0",filterLabels = "";
    /**
     * Server cursors: lastPostId is the id of the last loaded post, used to append the next page,
     * and firstPostId is the id of the newest, used to fetch newer ones. "0" means no cursor yet,
     * which also makes labelPostParams send fromBottom as "0".
     */
    public String lastPostId = "0",firstPostId="0";
    private DBHelper dbHelper;
    /**
     * Number of posts the last top fetch prepended; onScroll uses it to tell when the user has
     * scrolled up into those posts.
     */
    private int newJobsCount = 0;
    /**
     * Shared progress flag between the banner load and the list load; whichever finishes second
     * reveals lists_layout and hides the progress bar.
     */
    int featureJobsLoadingStatus;
    ArrayList<NewJobModel> featureJobsArrayList = new ArrayList<>();
    /**
     * Carousel placed inside the list header, so it scrolls away with the posts and occupies list
     * position 0.
     */
    private ViewPager viewPagerBanner;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView  = inflater.inflate(R.layout.fragment_govt_jobs_fragmnet, container, false);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
        // Reset for each new view: status 1 means neither load has finished, and the filters
        // return to their defaults so a recreated view starts unfiltered.
        featureJobsLoadingStatus = 1;
        archive = "0";
        sortByExpiryDate = "0";
        filterLabels = "";

        scroll_up_text = (TextView)rootView.findViewById(R.id.scroll_up_text);
        scroll_up_text.startAnimation(anim);
        scroll_up_text.setOnClickListener(this);

        dbHelper=DBHelper.getInstance(getContext());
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

        // initPager uses the page bar views found just above, so it must run after these lookups.
        initPager();

        listView = (ListView) rootView.findViewById(R.id.listview);
        // Touching the list hides the page strip and shows the floating button again; returning
        // false lets the list still handle the touch and scroll.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                page_relative_layout.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
                return false;
            }
        });

        result_text = (TextView) rootView.findViewById(R.id.result_text);
        lists_layout = (RelativeLayout)rootView.findViewById(R.id.lists_layout);
        // Kept invisible behind the progress bar until loaded data is ready to show.
        lists_layout.setVisibility(View.INVISIBLE);
        noInternet = (ImageView) rootView.findViewById(R.id.no_internet);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Inflated without a parent and added below as the list's only header, which is why the
        // page arithmetic elsewhere subtracts one position when a header is present.
        View header = inflater.inflate(R.layout.latestnewjob_listview_header, null);

        viewPagerBanner = (ViewPager) header.findViewById(R.id.viewPagerBanner);
        viewPagerBanner.setPageMargin(10);

        frame_layout = header.findViewById(R.id.frame_layout);
        // Hidden until loadDataInBanner finds at least one featured post.
        frame_layout.setVisibility(View.GONE);

        TabLayout tabLayout = (TabLayout) header.findViewById(R.id.tabDots);
        // Passing true makes the dot tabs follow later adapter changes on the banner pager.
        tabLayout.setupWithViewPager(viewPagerBanner, true);

        listView.addHeaderView(header);

        noInternet.setOnClickListener(this);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loading row attached to the list only while onScroll's bottom fetch is running;
        // GetBottomLabelPosts removes it again.
        footerView = layoutInflater.inflate(R.layout.footerview, null, false);
        listView.setOnScrollListener(this);
        // First load in this process with a connection: only the compare date is read from the
        // cache, and both feature and list posts come from the server, the list starting from an
        // empty cursor. In all other cases the cached banner and list are shown first, and only
        // the banner is refreshed online.
        if(MyApplication.ResultFirstLoad && Utility.isNetworkAvailable(getContext())) {

            // only the first cached post's compare date is needed
            for (NewJobModel postModel : dbHelper.getResultsPosts() ) {
                lastCompareDate = postModel.getCompareDate();
                break;
            }

            lastPostId = "0";
            firstPostId = "0";
            // A null adapter makes the bottom fetch create a fresh one when its data arrives.
            newJobAlertAdapter = null;
            new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");

        } else {
            loadDataInBanner();
            LoadDataInListsFromDb();
            if(Utility.isNetworkAvailable(getContext())) {
                new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
            }
        }
        // Each view creation starts its own refresher; onDestroyView cancels it.
        initPageRefresher();
        return rootView;
    }

    /**
     * Rebuilds featureJobsArrayList from the stored featured rows, copying each into a new model
     * field by field. The list is cleared and refilled in place, so an adapter already on the
     * pager sees the new contents through notifyDataSetChanged and is not replaced.
     */
    void loadDataInBanner() {
        featureJobsArrayList.clear();

        for (NewJobModel postModel : dbHelper.getFeatureResults()) {
            NewJobModel newJobModel = new NewJobModel();
            newJobModel.setPostTitle(postModel.getPostTitle());
            newJobModel.setPostDescription(postModel.getPostDescription());
            newJobModel.setPostId(postModel.getPostId());
            newJobModel.setPostRowId(postModel.getPostRowId());
            newJobModel.setPostPublishSeconds(postModel.getPostPublishSeconds());
            newJobModel.setPostPublishDate(postModel.getPostPublishDate());
            newJobModel.setPostExpireDate(postModel.getPostExpireDate());
            newJobModel.setPostTotalRows(postModel.getPostTotalRows());
            newJobModel.setPostIconUrl(postModel.getPostIconUrl());
            newJobModel.setPostLocation(postModel.getPostLocation());
            newJobModel.setPostPosition(postModel.getPostPosition());
            newJobModel.setPostVacancy(postModel.getPostVacancy());
            newJobModel.setCompareDate(postModel.getCompareDate());
            newJobModel.setBannerImageUrl(postModel.getBannerImageUrl());
            newJobModel.setPostCategory(postModel.getPostCategory());
            featureJobsArrayList.add(newJobModel);
        }

        // With no featured posts at all, the whole banner frame is hidden.
        if(featureJobsArrayList.size() > 0) {
            if (frame_layout.getVisibility() == View.GONE) {
                frame_layout.setVisibility(View.VISIBLE);
            }

            if (viewPagerBanner.getAdapter() != null) {
                viewPagerBanner.getAdapter().notifyDataSetChanged();
            } else {
                ViewPagerAdapterHomeScreenBanner viewPagerAdapter = new ViewPagerAdapterHomeScreenBanner(getContext(), featureJobsArrayList);
                viewPagerBanner.setAdapter(viewPagerAdapter);
            }
        } else {
            frame_layout.setVisibility(View.GONE);
        }

        // 1 = loading, 2 = feature jobs loaded, 3 = list posts loaded
        if(featureJobsLoadingStatus != 3) {
            // The list has not finished yet, so the banner marks itself done and leaves revealing
            // the list to the bottom fetch.
            featureJobsLoadingStatus = 2;
        } else {
            // The list load already finished (status 3), so this second finisher reveals the list.
            lists_layout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows when the fragment resumes, provided an adapter is attached.
        if(listView.getAdapter() != null) {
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
     * Creates a Timer whose task runs on the timer's own thread and hands the work to a Handler
     * created here. Because onCreateView runs on the main thread, the Handler uses the main
     * looper, so the fields and the AsyncTask are touched from the UI thread. Each tick takes the
     * newest post as the cursor and starts a top fetch. With an empty list it does nothing, and
     * any exception inside the posted runnable is caught and ignored.
     */
    void initPageRefresher() {
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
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
        // check for newer posts every 15 minutes
        if(isAdded()){
            // First run after 900000 ms and then every 900000 ms; nothing is scheduled if the
            // fragment is not attached at this point.
            timer.schedule(doAsynchronousTask, 900000L, 900000L);
        }
    }

    /**
     * Counts pages of ten in the current list. The adapter returned by the ListView includes
     * header and footer rows in its count, so these are subtracted before rounding up. Example:
     * one header, no footer and count 24 gives 23 posts; 23 % 10 is 3, so 23 / 10 + 1 = 3 pages,
     * while 20 posts give exactly 2. Returns 0 when no adapter is set.
     */
    int getLastPageNoOfCurrentList() {
        int PAGE_NO = 0;
        if(listView.getAdapter() != null) {
            PAGE_NO = listView.getAdapter().getCount();
            int headers = listView.getHeaderViewsCount();
            int footers = listView.getFooterViewsCount();
            if (listView.getHeaderViewsCount() != 0 || listView.getFooterViewsCount() != 0) {
                PAGE_NO = PAGE_NO - headers - footers;
            }
            if (PAGE_NO % 10 == 0) {
                PAGE_NO = PAGE_NO / 10;
            } else {
                PAGE_NO = (PAGE_NO / 10) + 1;
            }
        }

        return PAGE_NO;
    }

    /**
     * Wires the page strip and its controls. The strip bar and the floating button both start
     * hidden; the button first appears when the list is touched.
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
                // Only the Done action is handled here; any other action returns false so the
                // keyboard keeps its default behavior.
                if (isAdded() && actionId == EditorInfo.IME_ACTION_DONE) {
                    int PAGE_NO = getLastPageNoOfCurrentList();
                    int page_value = 0;
                    String valueOfEditText = enter_page_value.getText().toString().trim();
                    // Blank or non-numeric text leaves page_value at 0, which fails the range
                    // check below and shows the invalid page toast.
                    if (!valueOfEditText.isEmpty() && Utility.isNumeric(valueOfEditText)) {
                        page_value = Integer.parseInt(enter_page_value.getText().toString().trim());
                    }
                    // Accepts pages 1 up to one more than the current strip size. Example: with 3
                    // strip rows, 1 to 4 pass and 5 is rejected.
                    if (page_value <= stringArrayListForPagination.size() + 1 && page_value > 0) {
                        // Page n maps to list position (n - 1) * 10, so page 3 gives position 20.
                        int posListView = (page_value) * 10 - 10;
                        // The page one past the strip is reached with a smooth scroll; all others
                        // jump directly.
                        if (page_value == stringArrayListForPagination.size() + 1) {
                            listView.smoothScrollToPosition(posListView);
                        } else {
                            listView.setSelection(posListView);
                        }

                        // The strip is rebuilt from the list's own page count, not from the
                        // entered value, with row page_value - 1 checked; if that index is not
                        // below PAGE_NO, no row ends up checked.
                        stringArrayListForPagination.clear();
                        for (int i = 0; i < PAGE_NO; i++) {
                            RowModel row = new RowModel();
                            row.setPageNo(String.valueOf(i + 1));
                            if (i == page_value - 1) {
                                row.setChecked(true);
                            } else {
                                row.setChecked(false);
                            }
                            stringArrayListForPagination.add(row);
                        }
                        customAdapter.notifyDataSetChanged();
                        page_count_recycler.scrollToPosition(page_value - 1);
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.invalid_page_no), Toast.LENGTH_SHORT).show();
                    }

                    // The keyboard is hidden after either outcome.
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
     * Moves the checked page one step for the next or prev arrow. The checked index is found by
     * scanning the whole strip, so if several rows were checked the last one wins.
     */
    void nextPreviousArrowClick(int id) {
        int PAGE_NO = getLastPageNoOfCurrentList();
        int checkpos = 0;
        boolean isChecked = false;
        for (int i = 0; i < stringArrayListForPagination.size(); i++) {
            if (stringArrayListForPagination.get(i).getChecked()) {
                isChecked = true;
                checkpos = i;
            }
        }
        boolean changePage = false;
        // next is allowed while checkpos < PAGE_NO, so from the last index (PAGE_NO - 1) it can
        // reach PAGE_NO, an index with no strip row; the rebuilt strip then has nothing checked.
        if (id == R.id.next && checkpos < PAGE_NO && isChecked) {
            checkpos++;
            changePage = true;
        } else if (id == R.id.prev && checkpos > 0 && isChecked) {
            checkpos--;
            changePage = true;
        }
        // With no row checked and no bottom fetch running, either arrow selects the last page
        // instead. Example: after next reached index PAGE_NO, the following click of either arrow
        // lands on PAGE_NO - 1.
        if (!isChecked && !isRunning) {
            checkpos = PAGE_NO - 1;
            changePage = true;
        }
        if (changePage) {
            stringArrayListForPagination.clear();


            for (int i = 0; i < PAGE_NO; i++) {
                RowModel row = new RowModel();
                row.setPageNo(String.valueOf(i + 1));
                if (i == checkpos) {
                    row.setChecked(true);
                } else {
                    row.setChecked(false);
                }
                stringArrayListForPagination.add(row);
            }
            customAdapter.notifyDataSetChanged();
            Log.e("nextPreviousArrowClick", " checkpos " + checkpos + " PAGE_NO " + PAGE_NO + " stringArrayListForPagination.size() " + stringArrayListForPagination.size());
            // This is the case where next went past the last page. checkpos then equals the
            // rebuilt size, so the list smooth-scrolls toward (checkpos + 1) * 10. Example: with 3
            // pages, next from index 2 gives checkpos 3 and a scroll toward position 40.
            if (checkpos == PAGE_NO && id == R.id.next) {
                if (checkpos >= stringArrayListForPagination.size()) {
                    int pos = (checkpos + 1) * 10;
                    listView.smoothScrollToPosition(pos);
                } else {
                    int pos = (checkpos + 1) * 10 - 10;
                    listView.setSelection(pos);
                }
            } else {
                // Every other move jumps to the first row of the page; index 1 gives position 10.
                int pos = (checkpos + 1) * 10 - 10;
                listView.setSelection(pos);
            }
            page_count_recycler.scrollToPosition(checkpos);
        }


    }

    /**
     * Tapping page index n jumps to list position n*10.
     */
    @Override
    public void onItemClick(View view, int position) {
        // The strip is rebuilt with the tapped index checked and the list jumps to that page; the
        // strip itself is not scrolled here.
        int PAGE_NO = getLastPageNoOfCurrentList();
        int posListView = (position + 1) * 10 - 10;
        Log.e("onItemClick", String.valueOf(position));
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel row = new RowModel();
            row.setPageNo(String.valueOf(i + 1));
            if (i == position) {
                row.setChecked(true);
            } else {
                row.setChecked(false);
            }
            stringArrayListForPagination.add(row);
        }
        customAdapter.notifyDataSetChanged();
        listView.setSelection(posListView);
    }

    /**
     * Rebuilds the strip with the last page checked and scrolls the strip to it. It is called
     * after each list load, so the strip follows the list as pages arrive.
     */
    void showPagination() {
        int PAGE_NO = getLastPageNoOfCurrentList();
        stringArrayListForPagination.clear();
        for (int i = 0; i < PAGE_NO; i++) {
            RowModel row = new RowModel();
            row.setPageNo(String.valueOf(i + 1));
            if(i == PAGE_NO - 1) {
                row.setChecked(true);
            } else {
                row.setChecked(false);
            }
            stringArrayListForPagination.add(row);
        }
        customAdapter.notifyDataSetChanged();
        page_count_recycler.scrollToPosition(PAGE_NO - 1);

    }

    /**
     * Records the scroll state. When scrolling stops, it checks the strip row for the page that
     * holds the last visible row.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;

        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisibleItem = view.getLastVisiblePosition();
        int pageno;
        // Position 0 is the header, so one is subtracted first. Example: last visible position 15
        // with the header gives 14 / 10 = index 1, the second page.
        if(listView.getHeaderViewsCount() != 0) {
            pageno = (lastVisibleItem - 1) / 10;
        } else {
            pageno = lastVisibleItem / 10;
        }
        Log.e("onScrollStateChanged"," "+scrollState+"firstVisibleItem "+firstVisibleItem+" lastVisiblePosition "+lastVisibleItem);
        if(currentScrollState == SCROLL_STATE_IDLE) {
            // Right after a next-arrow jump this recompute is skipped once, so the arrow's choice
            // stays checked.
            if(!isNextButton) {
                int PAGE_NO = getLastPageNoOfCurrentList();
                stringArrayListForPagination.clear();
                for (int i = 0; i < PAGE_NO; i++) {
                    RowModel row = new RowModel();
                    row.setPageNo(String.valueOf(i + 1));
                    if (i == pageno) {
                        row.setChecked(true);
                    } else {
                        row.setChecked(false);
                    }
                    stringArrayListForPagination.add(row);
                }
                customAdapter.notifyDataSetChanged();
                page_count_recycler.scrollToPosition(pageno);
            }else {
                isNextButton = false;
            }
        }



    }
    /**
     * Runs on every scroll frame. It updates the page label, starts the next page load near the
     * end of the list, and hides the new-posts prompt.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        Log.e("onScroll"," "+firstVisibleItem+" "+visibleItemCount+" "+totalItemCount+" ");

        // pos is one past the last visible position. With the header, (pos - 2) / 10 + 1 gives the
        // page of the last visible post. Example: first 0 with 12 visible gives pos 12, and 10 /
        // 10 + 1 = page 2, since position 11 is the eleventh post.
        int pos = firstVisibleItem+visibleItemCount;

        if(totalItemCount != 0) {
            if(listView.getHeaderViewsCount() != 0) {
                page_count.setText(String.valueOf(((pos-2)/10)+1));
            }else{
                page_count.setText(String.valueOf(((pos-1)/10)+1));
            }
        }else {
            // An empty adapter hides the floating button.
            fab.setVisibility(View.GONE);
        }

        // Requests the next page when at most two rows remain below the visible ones, only while
        // flinging and with no bottom fetch in progress. execute runs onPreExecute synchronously,
        // so isRunning is already true for the following scroll frames.
        if (totalItemCount!=0 && ( pos >= (totalItemCount-2)) && (!isRunning) && currentScrollState == SCROLL_STATE_FLING) {
            //when 2 item are left in list then load new data from server
            if (Utility.isNetworkAvailable(getContext())) {
                new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                // The loading footer is added once; the bottom fetch removes it when it completes.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }

            }
        }
        // The new-posts prompt is hidden when the top is reached or when pos drops below
        // newJobsCount, that is, inside the prepended posts; the count is reset so this happens
        // once per batch.
        if(scroll_up_text.getVisibility() == View.VISIBLE && (firstVisibleItem == 0 || pos < newJobsCount) ) {
            scroll_up_text.setVisibility(View.GONE);
            newJobAlertAdapter.notifyDataSetChanged();
            newJobsCount = 0;
        }

    }


    /**
     * Fills the list from the cached posts by appending to newJobModelArrayList, sets both cursors
     * and the compare date from it, and starts a top fetch for anything newer.
     */
    private void LoadDataInListsFromDb() {
        for (NewJobModel postModel : dbHelper.getResultsPosts() ) {
            NewJobModel newJobModel = new NewJobModel();
            newJobModel.setPostTitle(postModel.getPostTitle());
            newJobModel.setPostDescription(postModel.getPostDescription());
            newJobModel.setPostId(postModel.getPostId());
            newJobModel.setPostRowId(postModel.getPostRowId());
            newJobModel.setPostPublishSeconds(postModel.getPostPublishSeconds());
            newJobModel.setPostPublishDate(postModel.getPostPublishDate());
            newJobModel.setPostExpireDate(postModel.getPostExpireDate());
            newJobModel.setPostTotalRows(postModel.getPostTotalRows());
            newJobModel.setPostIconUrl(postModel.getPostIconUrl());
            newJobModel.setPostCategory(postModel.getPostCategory());
            newJobModel.setCompareDate(postModel.getCompareDate());
            newJobModel.setShareUrl(postModel.getShareUrl());
            newJobModelArrayList.add(newJobModel);
        }
        int size = newJobModelArrayList.size();
        if (size > 0) {
            firstPostId = newJobModelArrayList.get(0).getPostId();
            lastPostId = newJobModelArrayList.get(size-1).getPostId();
            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
            // The adapter receives the filter values and the newest compare date current at the
            // moment it is created.
            String[] params={"Results",lastCompareDate,labelId,archive,sortByExpiryDate,filterLabels};
            newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList,params);
            listView.setAdapter(newJobAlertAdapter);
            progressBar.setVisibility(View.GONE);
            lists_layout.setVisibility(View.VISIBLE);
            noInternet.setVisibility(View.GONE);
            // 200 ms after the adapter is set, the list is moved to its first row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            }, 200L);
        }
        else {
            // An empty cache shows the offline image only when there is no connection; with a
            // connection, the bottom fetch below loads the first page instead.
            if(!Utility.isNetworkAvailable(getContext())) {
                lists_layout.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }
        if(listView.getAdapter() != null) {
            int pos = listView.getLastVisiblePosition();
            int pageNo;
            // Same header adjustment as onScrollStateChanged. Example: last visible position 9
            // with a header gives 8 / 10 = 0, shown as page 1.
            if (listView.getHeaderViewsCount() != 0) {
                pageNo = (pos - 1) / 10;
            } else {
                pageNo = pos / 10;
            }
            page_count.setText(String.valueOf(pageNo + 1));
            page_count.setVisibility(View.VISIBLE);
        }
        showPagination();
        // When no cursor has been set, the first page is fetched from the server.
        if(lastPostId.equals("0")) {
            new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
        }



    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fab:
                // The page bar opens only when there are posts, and it then replaces the button;
                // touching the list swaps them back.
                if (newJobModelArrayList.size() > 0) {
                    if (page_relative_layout.getVisibility() != View.VISIBLE) {
                        page_relative_layout.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.GONE);

                    }
                } else {
                    page_relative_layout.setVisibility(View.GONE);
                }
                break;
            case R.id.next:
                // Marks the jump so the idle scroll state that follows keeps the arrow's checked
                // page.
                isNextButton = true;
                nextPreviousArrowClick(v.getId());
                break;
            case R.id.prev:
                nextPreviousArrowClick(v.getId());
                break;
            case R.id.no_internet:
                // Retrying from the offline image restarts both loads and shows the list layout at
                // once, with the progress bar running.
                if(Utility.isNetworkAvailable(getContext())) {
                    noInternet.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    lists_layout.setVisibility(View.VISIBLE);
                    new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                    new GetFeaturePosts().execute(Constants.SERVER_URL + "getNewPost");
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_internet) , Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.scroll_up_text:
                // Jumps to the start of the list, where a top fetch placed the newest posts.
                listView.setSelection(0);
                scroll_up_text.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Prepends the posts from a top fetch. A null list changes nothing, and an empty one only sets
     * newJobsCount to 0.
     */
    void addNewTopJobsInList(ArrayList<NewJobModel>topNewJobsArrayList) {
        if(topNewJobsArrayList != null) {
            newJobsCount = topNewJobsArrayList.size();

            if (newJobsCount > 0) {


                // new posts go in front of the existing ones
                ArrayList<NewJobModel> tempNewJobModelArrayList = new ArrayList<>();
                // The new posts keep their server order, followed by the old list. The list object
                // itself is kept and refilled in place, because the adapter was built over it.
                for (int i = 0; i < topNewJobsArrayList.size(); i++) {
                    tempNewJobModelArrayList.add(topNewJobsArrayList.get(i));
                }


                for (int i = 0; i < newJobModelArrayList.size(); i++) {
                    tempNewJobModelArrayList.add(newJobModelArrayList.get(i));
                }
                newJobModelArrayList.clear();
                newJobModelArrayList.addAll(tempNewJobModelArrayList);

                if(listView.getAdapter() != null) {
                    // keep the currently visible row in place
                    int index = listView.getFirstVisiblePosition();
                    // Saves the first visible position and the pixel offset of its view. After the
                    // data change, the same row is restored at index + newJobsCount. Example: a
                    // row at position 4 with 3 new posts comes back at position 7 with the same
                    // offset.
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : (v.getTop());
                    newJobAlertAdapter.notifyDataSetChanged();
                    listView.setSelectionFromTop(index + newJobsCount, top);
                    scroll_up_text.setVisibility(View.VISIBLE);
                }


                // Rewrites the cache with the first ten posts of the merged list, but only for the
                // unfiltered view and once a newest-post id is known.
                if(!firstPostId.equals("0") && isAdded() && archive.equals("0") && sortByExpiryDate.equals("0") && filterLabels.equals("")) {

                    dbHelper.deleteResultsPosts();
                    for (int i=0; i< 10; i++){
                        if (i < tempNewJobModelArrayList.size()){
                            dbHelper.insertResultPosts(tempNewJobModelArrayList.get(i));
                        }
                    }

                }
                // When ten or more new posts arrived, another top fetch starts at once from the
                // new newest post, without waiting for the timer.
                if (newJobsCount >= 10){
                    try{
                        if(newJobModelArrayList.size() > 0) {
                            firstPostId = newJobModelArrayList.get(0).getPostId();
                            lastCompareDate = newJobModelArrayList.get(0).getCompareDate();
                            new GetTopLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }
        }
    }

    /**
     * Parses a top fetch response into new models and updates the server time from "ServerTime";
     * it does not touch the fragment's list or cursors. A missing key, other than postCategory or
     * isExpired, throws, and the posts parsed so far are returned. A null or malformed string
     * gives an empty list.
     */
    ArrayList<NewJobModel> getArrayListFromTopPostJson(String jsonString) {

        ArrayList<NewJobModel> postModelList = new ArrayList<>();

        try {

            JSONObject jsonRootObject = new JSONObject(jsonString);
            Utility.updateServerTimeVar(jsonRootObject.getString("ServerTime"));
            JSONArray jsonArray = jsonRootObject.getJSONArray("data");
            int jsonArrayLength = jsonArray.length();
            for (int i = 0; i < jsonArrayLength; i++) {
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

                String totalRows = jsonObject.getString("totalRows");
                newJobModel.setPostTotalRows(totalRows);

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

                postModelList.add(newJobModel);
            }

            return postModelList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return postModelList;
    }

    /**
     * Synchronous POST for list posts around a post id, called from doInBackground. The bottom
     * fetch passes "1" with lastPostId, and the top fetch passes "0" with firstPostId.
     */
    private String labelPostParams(String url, String fromBottom, String nextPostId) {

        // An id of "0" always sends fromBottom as "0", whatever the caller passed.
        if (nextPostId.equals("0")) {
            fromBottom = "0";
        }
        FormBody formBody = new FormBody.Builder()
                .add("fromBottom", fromBottom)
                .add("postid", nextPostId)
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

        String result = null;
        try {
            // Each completed call logs an analytics event with the status code, message and API
            // name before the status check below.
            Response response = client.newCall(request).execute();
            result = response.body().string();
            Bundle params = new Bundle();
            params.putInt(Constants.API_STATUS_CODE, response.code());
            params.putString(Constants.API_STATUS_MESSAGE, response.message());
            params.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, params);
            // result is already assigned at this point, so a non-success status still returns the
            // body; only a failure during the call or while reading the body leaves it null.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts the list over with new filter values: the cursor and compare date are reset, the list
     * is emptied and a new adapter is set before the first page is fetched.
     */
    public void applyFilter( String archive ,String sortByExpiryDate ,String filterLabels) {

        this.archive = archive;
        this.sortByExpiryDate = sortByExpiryDate;
        this.filterLabels = filterLabels;
        lastPostId = "0";
        lastCompareDate = null;
        if (newJobModelArrayList!=null) {
            newJobModelArrayList.clear();
        }
        if (newJobAlertAdapter!=null) {
            newJobAlertAdapter.notifyDataSetChanged();
        }
        // A new adapter, so that a tap opens the detail with the new filter values.
        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList, new String[]{"Results", lastCompareDate, labelId, archive, sortByExpiryDate, filterLabels});
        listView.setAdapter(newJobAlertAdapter);
        // Removes a leftover loading footer so the page arithmetic sees only the header.
        if (listView.getFooterViewsCount() > 0){
            listView.removeFooterView(footerView);
        }
        // Status 2 treats the banner as already loaded, so the completion of this bottom fetch
        // alone reveals the list and hides the progress bar.
        featureJobsLoadingStatus = 2;
        progressBar.setVisibility(View.VISIBLE);
        result_text.setVisibility(View.GONE);
        new GetBottomLabelPosts().execute(Constants.SERVER_URL + "getlabelpostAdvance");

    }




    /**
     * Appends a bottom fetch response to newJobModelArrayList and advances lastPostId to the id of
     * the last post, returning true on success.
     */
    Boolean fillListWithJson(String jsonString) {
        try {

            JSONObject jsonRootObject = new JSONObject(jsonString);
            Utility.updateServerTimeVar(jsonRootObject.getString("ServerTime"));
            // The response text is applied only to the first page (lastPostId "0"). "ok" hides the
            // message, "no data" shows the no-data text, and any other text shows the error text.
            if (jsonRootObject.has("responsetext") && lastPostId.equals("0")){
                String responseText = jsonRootObject.getString("responsetext");
                if (responseText.equalsIgnoreCase("ok")){
                    result_text.setVisibility(View.GONE);
                } else if (responseText.equalsIgnoreCase("no data")){
                    result_text.setText(getResources().getString(R.string.no_data));
                    result_text.setVisibility(View.VISIBLE);
                } else {
                    result_text.setText(getResources().getString(R.string.error));
                    result_text.setVisibility(View.VISIBLE);
                }

            }
            // A missing "data" array, a missing required key, or null or malformed input makes
            // this return false. Posts appended before a failing element stay in the list, and
            // lastPostId keeps the last of their ids.
            JSONArray jsonArray = jsonRootObject.getJSONArray("data");

            int jsonArrayLength = jsonArray.length();
            for (int i = 0; i < jsonArrayLength; i++) {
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

                String totalRows = jsonObject.getString("totalRows");
                newJobModel.setPostTotalRows(totalRows);

                newJobModel.setPostPublishDate(jsonObject.getString("formattedDate"));
                // remember the last post id for the next page request
                if (i == jsonArrayLength - 1) {
                    // Example: with three posts the cursor becomes the third post's postid; the
                    // assignment after the add sets the same value on each iteration.
                    lastPostId = jsonObject.getString("postid");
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
                lastPostId = newJobModel.getPostId();
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Synchronous POST for featured posts only, always starting from post id "0". It has the same
     * analytics logging and status handling as labelPostParams and returns the body, or null if
     * the call fails.
     */
    private String GetNewPost(String url) {

        FormBody formBody = new FormBody.Builder()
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

        String result = null;

        try {

            Response response = client.newCall(request).execute();
            result = response.body().string();

            Bundle params = new Bundle();
            params.putInt(Constants.API_STATUS_CODE, response.code());
            params.putString(Constants.API_STATUS_MESSAGE, response.message());
            params.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
            HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, params);

            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Fetches the featured posts, replaces the stored featured rows with them, and then rebuilds
     * the banner from storage.
     */
    class GetFeaturePosts extends AsyncTask<String, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected JSONObject doInBackground(String... params) {
            // A detached fragment gives null. A missing or non-JSON body gives an empty object.
            // Both end with a null array in onPostExecute.
            if (isAdded()) {

                String jsonString = GetNewPost(params[0]);
                JSONObject jsonRootObject = new JSONObject();
                try {
                    jsonRootObject = new JSONObject(jsonString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return jsonRootObject;
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonRootObject) {
            super.onPostExecute(jsonRootObject);
            if (isAdded()) {

                JSONArray jsonArray;
                // Any failure to read "featureJobs", including a null result, leaves it null, so
                // the stored rows stay.
                try {
                    jsonArray = jsonRootObject.getJSONArray("featureJobs");
                } catch (Exception e) {
                    jsonArray = null;
                    e.printStackTrace();
                }
                if (jsonArray != null) {
                    // Any readable array replaces all stored featured rows, even an empty one.
                    dbHelper.deleteFeatureResultsAllRows();


                    for (int i = 0; i < jsonArray.length(); i++) {
                        NewJobModel newJobModel = new NewJobModel();
                        JSONObject jsonObject = null;

                        // Each item is stored separately, so an item missing a required key is
                        // skipped without stopping the rest; "seconds" and "bannerImage" are
                        // optional.
                        try {
                            jsonObject = jsonArray.getJSONObject(i);

                            newJobModel.setPostTitle(jsonObject.getString("jobTitle"));
                            newJobModel.setPostExpireDate(jsonObject.getString("expiredDate"));
                            newJobModel.setCompareDate(jsonObject.getString("postPublishDate"));
                            if (jsonObject.has("seconds")) {
                                newJobModel.setPostPublishSeconds(jsonObject.getString("seconds"));
                            }
                            newJobModel.setPostPublishDate(jsonObject.getString("formattedDate"));

                            newJobModel.setPostId(jsonObject.getString("postid"));
                            newJobModel.setPostDescription(jsonObject.getString("jobContent"));
                            newJobModel.setPostRowId(jsonObject.getString("row"));
                            newJobModel.setPostDetailId(jsonObject.getString("postdetail_id"));
                            newJobModel.setPostLocation(jsonObject.getString("Location"));
                            newJobModel.setPostQualification(jsonObject.getString("Qualification"));
                            newJobModel.setPostPosition(jsonObject.getString("position"));
                            newJobModel.setPostVacancy(jsonObject.getString("vacancies"));
                            if (jsonObject.has("bannerImage")){
                                newJobModel.setBannerImageUrl(jsonObject.getString("bannerImage"));
                            }
                            newJobModel.setPostCategory(jsonObject.getString("postCategory"));

                            dbHelper.insertFeatureResults(newJobModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Runs on every completion while attached, so a failed fetch still shows the
                // stored banner and advances the loading status.
                loadDataInBanner();

            }

        }
    }

    /**
     * Loads the page after lastPostId, appends it to the list, refreshes the adapter and the
     * strip, and takes the loading footer away.
     */
    private class GetBottomLabelPosts extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set in onPreExecute, which execute calls synchronously on the main thread. Without a
            // connection the task still runs; the toast is only a warning.
            isRunning = true;
            if(isAdded()) {
                if (!Utility.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            if(isAdded()) {
                return labelPostParams(params[0], "1", lastPostId);
            }
            return null;

        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            if(isAdded()) {

                if (fillListWithJson(jsonString)) {
                    // Only the first successful unfiltered load of the process rewrites the cache
                    // with its first ten posts and clears the flag, so later pages never overwrite
                    // it.
                    if(MyApplication.ResultFirstLoad && sortByExpiryDate.equals("0") && archive.equals("0") && filterLabels.equals("")) {
                        MyApplication.ResultFirstLoad = false;
                        dbHelper.deleteResultsPosts();
                        for (int i=0; i< 10; i++){
                            if (i < newJobModelArrayList.size()){
                                dbHelper.insertResultPosts(newJobModelArrayList.get(i));
                            }
                        }
                    }
                    int pos = listView.getLastVisiblePosition();
                    int pageNo;
                    if (listView.getHeaderViewsCount() != 0) {
                        pageNo = (pos - 1) / 10;
                    } else {
                        pageNo = pos / 10;
                    }
                    page_count.setText(String.valueOf(pageNo + 1));
                    page_count.setVisibility(View.VISIBLE);
                    // The adapter is created here or by applyFilter, with the filter values then current.
                    // Later pages only notify it.
                    if (newJobAlertAdapter == null || listView.getAdapter() == null) {
                        // The adapter gets the compare date and filter values current at this
                        // moment.
                        String[] params={"Results",lastCompareDate,labelId,archive,sortByExpiryDate,filterLabels};
                        newJobAlertAdapter = new NewJobAlertAdapter(getContext(), newJobModelArrayList,params);
                        listView.setAdapter(newJobAlertAdapter);
                    } else {
                        newJobAlertAdapter.notifyDataSetChanged();
                    }
                    // The banner load already finished, so the list is shown here.
                    if (featureJobsLoadingStatus == 2) {
                        lists_layout.setVisibility(View.VISIBLE);
                    }
                    showPagination();
                }
                // The footer is removed whether or not parsing succeeded.
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(footerView);
                }

                if(featureJobsLoadingStatus == 2) {
                    progressBar.setVisibility(View.INVISIBLE);
                }

            }
            // These run even when detached, so later loads are not blocked. Status 3 tells a later
            // banner load that the list is ready.
            isRunning = false;
            featureJobsLoadingStatus = 3;

        }
    }

    /**
     * Fetches posts newer than firstPostId and hands them to addNewTopJobsInList.
     */
    private class GetTopLabelPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            if(isAdded()) {
                return labelPostParams(params[0], "0", firstPostId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // A null or unparseable response gives an empty list, which leaves the shown list
            // unchanged and sets newJobsCount to 0.
            ArrayList<NewJobModel> postModelList = getArrayListFromTopPostJson(jsonString);
            addNewTopJobsInList(postModelList);

        }
    }
}
