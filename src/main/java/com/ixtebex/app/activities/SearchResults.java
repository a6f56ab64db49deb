/*
 * Shows paged search results for a keyword passed in the launching intent. It fetches one page at
 * a time from the server, appends each page to a list, and offers a horizontal strip of page chips
 * and a page-number box for moving between loaded pages. loadData starts a GetSearchedKeywordPosts
 * task whose background POST reads the shared filter, sort, title and PAGE_NO fields; its
 * onPostExecute appends the rows, rebuilds the chips and advances PAGE_NO, so PAGE_NO names the
 * next page to ask for. Scroll callbacks keep the page label and the checked chip in step with the
 * visible rows, and they request the next page near the end of a fling while isRunning is false.
 * The filter panel changes the static archive and sortByExpiryDate values, and Apply cancels the
 * running task and restarts from page 1. The toolbar star adds or removes the title as a saved
 * search in the database.
 */
package com.ixtebex.app.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.R;
import com.ixtebex.app.adapters.CustomAdapter;
import com.ixtebex.app.adapters.NewJobAlertAdapter;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.model.RowModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResults extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, CheckBox.OnCheckedChangeListener, CustomAdapter.OnItemClickListener, AbsListView.OnScrollListener {


    ListView listView;
    View footerView;
    TextView page_count;

    NewJobAlertAdapter newJobAlertAdapter;
    CustomAdapter customAdapter;
    ArrayList<NewJobModel> newJobModelArrayList;
    private DBHelper dbHelper;


    private String keyword;
    private OkHttpClient client;
    private String uuid;
    private TextView no_results;
    public static LinearLayout filter_layout;
    TextView alpha_layer;
    CheckBox walk_ins_check_but;
    CheckBox fresher_check_but;
    Button apply_but;
    private String appversion;
    /**
     * Static, like archive, so the detail screen pages with the sort and filter chosen here.
     * onCreate resets both to the defaults that the controls show.
     */
    public static String sortByExpiryDate = "0";
    public static String archive = "-1";
    CheckBox active_job_filter;
    CheckBox expired_job_filter;
    RadioButton expiry_sort;
    RadioButton latest_sort;
    private Boolean searchSaved;
    private ImageView back, save_search;
    Boolean noDataInList;

    private ImageView filter_icon;
    /**
     * Next page to request, starting at 1. After k pages have loaded it is k + 1, so PAGE_NO - 1
     * is the count of loaded pages and chips used by the scroll, arrow and page-box handlers.
     */
    private int PAGE_NO = 1;
    /**
     * Pages the server reports for the current search, set from totalRows of the first row of page
     * 1. It is 1 until then and is reset to 1 by Apply.
     */
    private int TOTAL_PAGES = 1;
    /**
     * True from onPreExecute to onPostExecute of a request; onScroll checks it so a fling does not
     * start a second request while one is running.
     */
    Boolean isRunning = false;
    public static String selected;
    RelativeLayout page_relative_layout;
    FrameLayout fab;
    EditText enter_page_value;
    ImageView previous, next;
    RecyclerView page_count_recycler;
    /**
     * One RowModel per loaded page, shown as chips in page_count_recycler. Every handler rebuilds
     * it fully and marks at most one chip as checked.
     */
    ArrayList<RowModel> stringArrayListForPagination = new ArrayList<>();
    private String title;
    private ImageView no_internet;
    private TextView toolbarTitle;
    private String platform, platformVersion, model;
    private LinearLayout progressBar;
    /**
     * Last state reported to onScrollStateChanged; onScroll reads it so that more rows load only
     * during a fling.
     */
    int currentScrollState;
    boolean isNextButton = false;
    /** The last search request, which Apply cancels so that an older answer is not taken as page 1. */
    AsyncTask<String, String, String> loadTask;
    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.search_results);

        Bundle bundle = getIntent().getExtras();
        // keyword is the search term and selected picks the label id that POST sends; both are
        // read from the intent extras.
        keyword = bundle.getString("keyword");
        selected = bundle.getString("selected");
        // title starts as keyword and may be replaced in loadResultsOrShowRetry; it is the value
        // that is sent, shown in the toolbar and saved.
        title = keyword;
        uuid = Utility.getUuid(SearchResults.this);
        appversion = Utility.getAppVersion(SearchResults.this);


        initializeVariables();

        // The request starts before customAdapter exists below. onPostExecute, which uses the
        // adapter through showPagination, is posted to the main thread and cannot run until
        // onCreate returns.
        loadResultsOrShowRetry();


        customAdapter = new CustomAdapter(stringArrayListForPagination, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        page_count_recycler.setLayoutManager(layoutManager);
        page_count_recycler.setAdapter(customAdapter);
        // The page panel and its button start hidden; a touch on the list reveals the button (see
        // initializeVariables).
        page_relative_layout.setVisibility(View.GONE);
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel opens only when at least one row is loaded; while the list is empty a
                // tap keeps the panel hidden.
                if (TOTAL_PAGES >= 1 && newJobModelArrayList.size() > 0) {
                    if (page_relative_layout.getVisibility() != View.VISIBLE) {
                        page_relative_layout.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.GONE);
                    }
                } else {
                    page_relative_layout.setVisibility(View.GONE);
                }
            }
        });


        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPreviousArrowClick(view.getId());
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextPreviousArrowClick(view.getId());
            }
        });

        enter_page_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; returning false for any other action leaves it
                // to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String typedPageNo = enter_page_value.getText().toString().trim();
                    int pageNo = 0;
                    // Empty or non-numeric input leaves pageNo at 0, which fails the range check
                    // below and shows the invalid page toast.
                    if (!typedPageNo.isEmpty() && Utility.isNumeric(typedPageNo)) {
                        pageNo = Integer.parseInt(typedPageNo);
                    }
                    // Valid pages run from 1 to one past the loaded chips, and never beyond
                    // TOTAL_PAGES. Example: with 3 pages loaded and TOTAL_PAGES 5, entries 1 to 4
                    // are accepted and 5 is refused.
                    if (pageNo <= stringArrayListForPagination.size() + 1 && pageNo > 0 && pageNo <= TOTAL_PAGES) {
                        // Rows are counted as 10 per page here, so page 3 starts at list position
                        // 20.
                        int firstItemPosition = (pageNo * 10) - 10;
                        // For the page just after the loaded ones, the list is scrolled smoothly
                        // toward its first position; loaded pages are jumped to with setSelection.
                        if (pageNo == stringArrayListForPagination.size() + 1) {
                            listView.smoothScrollToPosition(firstItemPosition);
                        } else {
                            listView.setSelection(firstItemPosition);
                        }

                        // Rebuilds PAGE_NO - 1 chips, one per loaded page, and checks the chip for
                        // the entered page. For the page that is not loaded yet no chip matches,
                        // so none is checked.
                        stringArrayListForPagination.clear();
                        for (int i = 0; i < PAGE_NO - 1; i++) {
                            RowModel rowModel = new RowModel();
                            rowModel.setPageNo(String.valueOf(i + 1));
                            if (i == pageNo - 1) {
                                rowModel.setChecked(true);
                            } else {
                                rowModel.setChecked(false);
                            }
                            stringArrayListForPagination.add(rowModel);
                        }
                        customAdapter.notifyDataSetChanged();
                        page_count_recycler.scrollToPosition(pageNo - 1);
                    } else {
                        Toast.makeText(SearchResults.this.getBaseContext(), getResources().getString(R.string.invalid_page_no), Toast.LENGTH_SHORT).show();
                    }
                    View view = getCurrentFocus();
                    //If the keyboard is currently displayed
                    if (view != null) {
                        //Hides the keyboard, will accept as parameters the view on the screen and an additional parameter
                        //If it were HIDE_IMPLICIT_ONLY, the keyboard would only have been hidden if it had not been
                        // explicitly summoned by the user through the menu
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);}
                    // Returning true consumes the Done action.
                    return true;
                }
                return false;
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows with the current adapter when the screen returns to the front. The
        // adapter is created in initializeVariables, so it exists here even before page 1 arrives.
        newJobAlertAdapter.notifyDataSetChanged();
    }

    /**
     * Moves the checked chip one page forward or back and scrolls the list to that page. The
     * checked index is read from the chip list (the last one if several are checked), so both
     * arrows do nothing while no chip is checked.
     */
    void nextPreviousArrowClick(int id) {
        int checkedItem = 0;
        boolean isItemChecked = false;
        for (int i = 0; i < stringArrayListForPagination.size(); i++) {
            if (stringArrayListForPagination.get(i).getChecked()) {
                checkedItem = i;
                isItemChecked = true;
            }
        }
        boolean isUpdate = false;

        // Next may move one past the last loaded chip, to index PAGE_NO - 1, but the check below
        // refuses an index equal to TOTAL_PAGES. Example: with 3 pages loaded (PAGE_NO 4) and
        // TOTAL_PAGES 3, index 2 becomes 3 and nothing is updated.
        if (id == R.id.next && (checkedItem < PAGE_NO - 1) && (checkedItem < TOTAL_PAGES) && isItemChecked) {
            checkedItem = checkedItem + 1;
            isUpdate = true;
        } else if (id == R.id.prev && checkedItem > 0 && isItemChecked) {
            checkedItem = checkedItem - 1;
            isUpdate = true;
        }

        if (isUpdate && checkedItem < TOTAL_PAGES) {

            // Same rebuild as the page box: PAGE_NO - 1 chips with the new index checked. Moving
            // one past the last loaded page therefore leaves no chip checked.
            stringArrayListForPagination.clear();
            for (int i = 0; i < PAGE_NO - 1; i++) {
                RowModel rowModel = new RowModel();
                rowModel.setPageNo(String.valueOf(i + 1));
                if (i == checkedItem) {
                    rowModel.setChecked(true);
                } else {
                    rowModel.setChecked(false);
                }
                stringArrayListForPagination.add(rowModel);
            }

            customAdapter.notifyDataSetChanged();
            Log.e("nextPreviousArrowClick", " checkpos " + checkedItem + " PAGE_NO " + PAGE_NO + " stringArrayListForPagination.size() " + stringArrayListForPagination.size());
            // This branch is the move past the loaded pages. Example: with 3 pages loaded, index 3
            // aims the list at position (3 + 1) * 10 = 40, beyond the 30 loaded rows.
            if (checkedItem == PAGE_NO - 1 && checkedItem < TOTAL_PAGES && id == R.id.next && checkedItem >= stringArrayListForPagination.size()) {
                // Set only for this scroll of Next. The next idle scroll state clears it instead
                // of rebuilding the chips, so the chip selection made by the arrow is not
                // overwritten by the scroll it starts.
                isNextButton = true;
                listView.smoothScrollToPosition((checkedItem + 1) * 10);
            } else {
                // A loaded page is jumped to at its first row, so index 1 selects position 10.
                int firstItemPosition = ((checkedItem + 1) * 10) - 10;
                listView.setSelection(firstItemPosition);
            }

            // Keeps the checked chip in view in the strip.
            page_count_recycler.scrollToPosition(checkedItem);

        }

    }

    @Override
    public void onItemClick(View itemView, int position) {
        int firstItemPosition = ((position + 1) * 10) - 10;
        Log.e("onItemClick", String.valueOf(position));
        stringArrayListForPagination.clear();

        // The chip count is the number of loaded pages, PAGE_NO - 1. Before any page has loaded it
        // falls back to PAGE_NO, which is 1.
        int totalCount = (PAGE_NO > 1) ? PAGE_NO - 1 : PAGE_NO;

        for (int i = 0; i < totalCount; i++) {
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
        listView.setSelection(firstItemPosition);

    }

    /**
     * Called by onPostExecute before PAGE_NO is incremented, so PAGE_NO is the number of the page
     * just loaded; it builds that many chips and checks the last. Example: after page 3 arrives,
     * chips 1 to 3 are built with 3 checked.
     */
    void showPagination() {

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
    public void onScrollStateChanged(AbsListView view, int scrollState) {


        currentScrollState = scrollState;

        int firstVisibleItem = view.getFirstVisiblePosition();
        int lastVisiblePosition = view.getLastVisiblePosition();
        int listPosition = 0;
        // With a header view, one position is subtracted before dividing. Example without a
        // header: last visible position 25 gives chip index 25 / 10 = 2, which is page 3.
        if (listView.getHeaderViewsCount() != 0) {
            //removing header count
            listPosition = ((lastVisiblePosition - 1) / 10);
        } else {
            listPosition = (lastVisiblePosition) / 10;
        }
        Log.e("onScrollStateChanged", " " + scrollState + "firstVisibleItem " + firstVisibleItem + " lastVisiblePosition " + lastVisiblePosition);
        if (currentScrollState == SCROLL_STATE_IDLE) {
            if (!isNextButton) {
                stringArrayListForPagination.clear();
                int totalCount = PAGE_NO > 1 ? PAGE_NO - 1 : PAGE_NO;
                for (int i = 0; i < totalCount; i++) {
                    RowModel rowModel = new RowModel();
                    rowModel.setPageNo(String.valueOf(i + 1));
                    if (i == listPosition) {
                        rowModel.setChecked(true);
                    } else {
                        rowModel.setChecked(false);
                    }
                    stringArrayListForPagination.add(rowModel);
                }
                customAdapter.notifyDataSetChanged();
                page_count_recycler.scrollToPosition(listPosition);
            } else {
                isNextButton = false;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.e("onScroll", " " + firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " ");
        // The label shows the 1-based page of the last visible row. Example without a header:
        // first visible 12 with 5 visible gives last row 16, and 16 / 10 + 1 = 2.
        if (totalItemCount != 0) {
            int listPosition = 0;
            if (listView.getHeaderViewsCount() != 0) {
                //removing header count
                listPosition = ((firstVisibleItem + visibleItemCount - 2) / 10) + 1;
            } else {
                listPosition = ((firstVisibleItem + visibleItemCount - 1) / 10) + 1;
            }
            page_count.setText(String.valueOf(listPosition));
        } else {
            // With no items at all, the footer included, the page button is hidden.
            fab.setVisibility(View.GONE);
        }

        // Loading starts only when these all hold: the last visible position is within two of the
        // item count (which includes the footer when present), no request is running, the list is
        // flinging, PAGE_NO has not passed TOTAL_PAGES and the network is up. Example: 30 rows
        // plus the footer give 31 items, so lastItem 29 or more qualifies.
        final int lastItem = firstVisibleItem + visibleItemCount;
        if (totalItemCount != 0 && lastItem >= totalItemCount - 2 && !isRunning) {
            if (currentScrollState == SCROLL_STATE_FLING && TOTAL_PAGES >= PAGE_NO && Utility.isNetworkAvailable(SearchResults.this.getBaseContext())) {
                // isRunning becomes true inside this call, because execute runs onPreExecute on
                // the calling thread, so later scroll callbacks cannot start another request.
                loadData();
                // The footer is removed after each page arrives, so it is put back here while the
                // next page is fetched.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            }
        }
    }

    /**
     * Loads the results when the network is available, otherwise shows a tap-to-retry view.
     */

    public void loadResultsOrShowRetry() {

        // When offline, the retry image calls this method again; once the network is back it hides
        // the image and loads.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            no_internet.setVisibility(View.INVISIBLE);
            filter_icon.setVisibility(View.VISIBLE);
            // The title is replaced before the request, before it is shown and before the
            // saved-search check, so the search and the saved entry use the displayed title.
            if (title.equalsIgnoreCase("Govt. Jobs")) {
                title = getString(R.string.govt_jobs);
            }
            // The request starts here; the toolbar text and the star are set right after it, from
            // the same, possibly replaced, title.
            loadData();
            toolbarTitle.setText(title);
            checkIfSearchIsSaved();
        } else {
            no_internet.setVisibility(View.VISIBLE);
            filter_icon.setVisibility(View.INVISIBLE);
            Toast.makeText(getApplication(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Each offline attempt sets the listener again, and a tap reruns the whole method.
            no_internet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    loadResultsOrShowRetry();
                }
            });
        }

    }

    private void initializeVariables() {

        walk_ins_check_but = (CheckBox) findViewById(R.id.walk_ins_check_but);
        fresher_check_but = (CheckBox) findViewById(R.id.fresher_check_but);
        TextView filter_text = (TextView) findViewById(R.id.filter_text);
        filter_text.setVisibility(View.GONE);
        walk_ins_check_but.setVisibility(View.GONE);
        fresher_check_but.setVisibility(View.GONE);
        apply_but = (Button) findViewById(R.id.apply_but);
        page_relative_layout = (RelativeLayout) findViewById(R.id.page_relative_layout);
        fab = (FrameLayout) findViewById(R.id.fab);
        enter_page_value = (EditText) findViewById(R.id.enter_page_value);
        next = (ImageView) findViewById(R.id.next);
        previous = (ImageView) findViewById(R.id.prev);
        page_count_recycler = (RecyclerView) findViewById(R.id.page_count_recycler);
        page_count = (TextView) findViewById(R.id.page_count);


        listView = (ListView) findViewById(R.id.listview);

        // Any touch on the list hides the page panel and shows its button; returning false lets
        // the list handle the touch and scroll normally.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                page_relative_layout.setVisibility(View.GONE);
                fab.setVisibility(View.VISIBLE);
                return false;
            }
        });
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is attached before the first page, so it sits at the bottom until
        // onPostExecute removes it.
        footerView = inflater.inflate(R.layout.footerview, null, false);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        newJobModelArrayList = new ArrayList<>();
        // Created over the empty list, so onResume has an adapter to notify before page 1 arrives;
        // onPostExecute sets a new adapter on the list for page 1.
        newJobAlertAdapter = new NewJobAlertAdapter(SearchResults.this, newJobModelArrayList, keyword, true);
        noDataInList = false;

        no_results = (TextView) findViewById(R.id.no_results);
        no_internet = (ImageView) findViewById(R.id.no_internet);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        alpha_layer = (TextView) findViewById(R.id.alpha_layer);

        // Each background request waits up to 90 seconds to connect or write and 180 seconds to
        // read; a timeout ends in a null result.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
        model = Utility.getDeviceName();
        platform = Utility.getAndroidPlatform();
        platformVersion = Utility.getAndroidVersion();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports this screen to analytics, with keyword passed as the screen class override.
        mFirebaseAnalytics.setCurrentScreen(this, "SearchResults", keyword);

        save_search = (ImageView) findViewById(R.id.save_search);
        filter_icon = (ImageView) findViewById(R.id.filter_icon);
        filter_layout = (LinearLayout) findViewById(R.id.filter_layout);
        filter_layout.setVisibility(View.GONE);
        active_job_filter = (CheckBox) findViewById(R.id.active_job_filter);
        expired_job_filter = (CheckBox) findViewById(R.id.expired_job_filter);
        expiry_sort = (RadioButton) findViewById(R.id.expiry_sort);
        latest_sort = (RadioButton) findViewById(R.id.latest_sort);
        // The default controls show latest-first order with the active filter unchecked, matching
        // the sortByExpiryDate "0" and archive "-1" set below.
        latest_sort.setChecked(true);
        active_job_filter.setChecked(false);
        sortByExpiryDate = "0";
        archive = "-1";


        // All filter panel controls go to onClick; alpha_layer also gets onTouch, so touching the
        // dimmed area closes the panel.
        filter_icon.setOnClickListener(this);
        save_search.setOnClickListener(this);
        active_job_filter.setOnClickListener(this);
        expired_job_filter.setOnClickListener(this);
        expiry_sort.setOnClickListener(this);
        latest_sort.setOnClickListener(this);
        alpha_layer.setOnClickListener(this);
        alpha_layer.setOnTouchListener(this);
        filter_layout.setOnClickListener(this);
        apply_but.setOnClickListener(this);


        dbHelper = DBHelper.getInstance(getApplication());

        toolbarTitle = (TextView) findViewById(R.id.title);
        toolbarTitle.setOnClickListener(this);
        progressBar = (LinearLayout) findViewById(R.id.progressBar1);
        save_search.setVisibility(View.VISIBLE);

    }

    /**
     * Check if search is already being stored in DB.
     */
    private void checkIfSearchIsSaved() {
        // Looks up the current title, not keyword, among saved searches; the star icon and
        // searchSaved follow the result.
        if (dbHelper.ifKeywordExist(title)) {
            save_search.setImageResource(R.drawable.staryellow);
            searchSaved = true;
        } else {
            save_search.setImageResource(R.drawable.star);
            searchSaved = false;
        }
    }

    /**
     * Saves the search in the database, or removes it if it is already saved.
     */
    public void save_search(View view) {
        // searchSaved stays null if the network was down when the screen opened, since the check
        // runs only after a request starts; it is filled here before being read.
        if (searchSaved == null) {
            checkIfSearchIsSaved();
        }
        if (!searchSaved) {
            save_search.setImageResource(R.drawable.staryellow);
            // The saved entry is keyed by title, the same value checkIfSearchIsSaved looks up.
            dbHelper.saveSearchedKeyword(title);
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.search_saved_successfully), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            searchSaved = true;
        } else {
            save_search.setImageResource(R.drawable.star);
            dbHelper.removeSavedSearch(title);
            Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.search_removed_successfully), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            searchSaved = false;
        }
    }

    /**
     * Button to handle back press from toolbar
     */
    public void back(View view) {
        // Reached from onClick only when the filter panel and dimmed layer are already hidden.
        super.onBackPressed();
    }

    /**
     * Method to make API call and load the data.
     */

    public void loadData() {
        // The task is kept in loadTask so that Apply can cancel it; the URL is SERVER_URL followed
        // by getSearchResult.
        loadTask = new GetSearchedKeywordPosts().execute(Constants.SERVER_URL + "getSearchResult");

    }

    private class GetSearchedKeywordPosts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only warns when offline and still runs the request, which then fails and yields
            // null.
            if (!Utility.isNetworkAvailable(SearchResults.this.getBaseContext()))
                Toast.makeText(SearchResults.this.getBaseContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            // Set on the main thread before the background work starts.
            isRunning = true;
        }

        @Override
        protected String doInBackground(String... params) {

            // POST returns the body text, or null if the call threw; an unsuccessful status still
            // returns its body.
            return POST(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread. A null result changes nothing except isRunning and the
            // progress bar.
            super.onPostExecute(result);
            if (result != null) {
                JSONArray jsonArray;
                // Start of this page's rows in the list, used to roll them back if a row fails to
                // parse; page 1 starts at 0 because the list is cleared for it.
                int pageStart = PAGE_NO == 1 ? 0 : newJobModelArrayList.size();
                try {
                    JSONObject jsonResult = new JSONObject(result);

                    // A missing or non-array "data" is treated as an empty page 1, whose PAGE_NO is
                    // still advanced and chips still rebuilt. A later page without it, such as an
                    // error answer, is skipped below and asked again.
                    try {
                        jsonArray = jsonResult.getJSONArray("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                        jsonArray = PAGE_NO == 1 ? new JSONArray() : null;
                    }

                    // The message is handled only for page 1: "ok" hides the no-results text,
                    // while "no data" shows the no-data message and any other text shows the error
                    // message.
                    if (jsonResult.has("responsetext") && PAGE_NO == 1) {
                        String responseText = jsonResult.getString("responsetext");
                        if (!responseText.equalsIgnoreCase("ok")) {

                            if (responseText.equalsIgnoreCase("no data")) {
                                no_results.setText(getResources().getString(R.string.no_data));
                            } else {
                                no_results.setText(getResources().getString(R.string.error));
                            }
                            no_results.setVisibility(View.VISIBLE);
                        } else {
                            no_results.setVisibility(View.GONE);
                        }
                    }

                    if (jsonArray != null) {

                        int listSize = jsonArray.length();
                        // Page 1 replaces the list, which Apply has also cleared before
                        // requesting.
                        if (PAGE_NO == 1) {
                            newJobModelArrayList.clear();
                        }
                        if (listSize > 0) {
                            for (int i = 0; i < listSize; i++) {
                                NewJobModel newJobModel = new NewJobModel();
                                // A missing field in any row throws JSONException. The rows
                                // already added for this page are taken out again, and PAGE_NO is
                                // not advanced.
                                JSONObject post = jsonArray.getJSONObject(i);
                                String seconds = post.getString("seconds");
                                String totalRows = post.getString("totalRows");
                                // TOTAL_PAGES comes only from the first row of page 1, by rounding
                                // totalRows / PAGE_SIZE up. Example: with a page size of 10, 25
                                // rows give 2 with remainder 5, so 3 pages, and 20 rows give
                                // exactly 2.
                                if (i == 0 && PAGE_NO == 1) {
                                    int totalRowsInt = Integer.parseInt(totalRows);
                                    int pageSize = Integer.parseInt(Constants.PAGE_SIZE);
                                    if (totalRowsInt % pageSize == 0)
                                        TOTAL_PAGES = (totalRowsInt / pageSize);
                                    else
                                        TOTAL_PAGES = (totalRowsInt / pageSize) + 1;
                                }
                                newJobModel.setPostPublishSeconds(seconds);
                                newJobModel.setPostTitle(post.getString("jobTitle"));
                                newJobModel.setPostExpireDate(post.getString("expiredDate"));
                                newJobModel.setPostTotalRows(totalRows);
                                newJobModel.setPostPublishDate(post.getString("formattedDate"));
                                newJobModel.setPostId(post.getString("postid"));
                                newJobModel.setPostDescription(post.getString("jobContent"));

                                // isExpired is optional; without it the model's expired value is
                                // left as NewJobModel sets it.
                                if (post.has("isExpired"))
                                    newJobModel.setPostIsExpired(post.getString("isExpired"));

                                newJobModel.setPostRowId(post.getString("row"));
                                newJobModel.setPostIconUrl(post.getString("orgLogo"));
                                newJobModel.setShareUrl(post.getString("url"));
                                newJobModel.setCompareDate(post.getString("postUpdatedDate"));
                                //add Object in array
                                newJobModelArrayList.add(newJobModel);
                            }
                        }

                        // Page 1 gets a fresh adapter set on the list; later pages only notify the
                        // existing adapter of the appended rows.
                        if (PAGE_NO == 1) {
                            newJobAlertAdapter = new NewJobAlertAdapter(SearchResults.this, newJobModelArrayList, keyword, true);
                            listView.setAdapter(newJobAlertAdapter);
                            // Sets the label to the last visible position divided by 10 (one
                            // position less with a header) and makes it visible; onScroll rewrites
                            // it as the list scrolls.
                            int lastPosition = listView.getLastVisiblePosition();
                            int listPosition = 0;
                            if (listView.getHeaderViewsCount() != 0) {
                                //removing header count
                                listPosition = (lastPosition - 1) / 10;
                            } else {
                                listPosition = (lastPosition) / 10;
                            }
                            page_count.setText(String.valueOf(listPosition));
                            page_count.setVisibility(View.VISIBLE);

                        } else {
                            newJobAlertAdapter.notifyDataSetChanged();
                        }
                        // Removes the footer once the page is in; onScroll adds it back before the
                        // next request.
                        if (listView.getFooterViewsCount() == 1) {
                            listView.removeFooterView(footerView);
                        }
                        // The chips are built before the increment so they count the page just
                        // loaded, and PAGE_NO then names the next page. Example: when page 2
                        // arrives, two chips are built and PAGE_NO becomes 3.
                        showPagination();
                        PAGE_NO++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Rows from earlier pages, before pageStart, are kept, and the chips are not
                    // rebuilt, so a later fling asks for the same page again.
                    newJobModelArrayList.subList(pageStart, newJobModelArrayList.size()).clear();
                }
            }
            // Cleared on every answer, including null and failed ones, so scrolling can request
            // again.
            isRunning = false;
            if (progressBar.getVisibility() == View.VISIBLE)
                progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to handle the click events on views.
     */

    @Override
    public void onClick(View v) {
        // One handler for clicks on the toolbar and on the filter panel.
        switch (v.getId()) {
            case R.id.title:
                hideSortAndFilter();
                break;
            case R.id.back:
                // Back closes the panel and the dimmed layer first; only a press with both hidden
                // leaves the screen.
                if (filter_layout.getVisibility() == View.VISIBLE || alpha_layer.getVisibility() == View.VISIBLE) {
                    filter_layout.setVisibility(View.GONE);
                    alpha_layer.setVisibility(View.GONE);
                } else {
                    back(v);
                }

                break;
            case R.id.save_search:
                save_search(v);
                break;
            case R.id.filter_icon:
                if (filter_layout.getVisibility() == View.GONE) {
                    filter_layout.setVisibility(View.VISIBLE);
                    alpha_layer.setVisibility(View.VISIBLE);
                } else {
                    filter_layout.setVisibility(View.GONE);
                    alpha_layer.setVisibility(View.GONE);
                }

                break;
            // The two sort buttons uncheck each other here; sortByExpiryDate is "1" for expiry
            // order and "0" for latest. Every later request reads the new value, and Apply reloads
            // from page 1 so all rows use it.
            case R.id.expiry_sort:
                if (expiry_sort.isChecked()) {
                    latest_sort.setChecked(false);
                    sortByExpiryDate = "1";
                }

                break;

            case R.id.latest_sort:
                if (latest_sort.isChecked()) {
                    expiry_sort.setChecked(false);
                    sortByExpiryDate = "0";
                }

                break;


            // archive is "0" with only active jobs checked, "1" with only expired jobs checked,
            // and "-1" with both or neither, for whichever box was tapped.
            case R.id.active_job_filter:
                if (active_job_filter.isChecked()) {

                    if (expired_job_filter.isChecked())
                        archive = "-1";
                    else
                        archive = "0";

                } else {
                    if (expired_job_filter.isChecked())
                        archive = "1";
                    else
                        archive = "-1";
                }
                break;

            case R.id.expired_job_filter:
                if (expired_job_filter.isChecked()) {

                    if (active_job_filter.isChecked())
                        archive = "-1";
                    else
                        archive = "1";

                } else {
                    if (active_job_filter.isChecked())
                        archive = "0";
                    else
                        archive = "-1";
                }
                break;

            // Restarts the search from page 1 with the current filter and sort. The running
            // request is cancelled so its onPostExecute is not called, the counters are reset, the
            // list is emptied under a new adapter, and a progress bar shows until the answer
            // arrives.
            case R.id.apply_but:
                loadTask.cancel(true);
                PAGE_NO = 1;
                TOTAL_PAGES = 1;
                no_results.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                newJobModelArrayList.clear();
                newJobAlertAdapter = new NewJobAlertAdapter(SearchResults.this, newJobModelArrayList, keyword, true);
                listView.setAdapter(newJobAlertAdapter);
                loadData();
                hideSortAndFilter();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.alpha_layer:
                hideSortAndFilter();
                break;
        }
        return false;
    }


    /**
     * Runs on the background thread and blocks until the server answers or a timeout ends the
     * call. It reads title, archive, sortByExpiryDate and PAGE_NO at the moment of the call.
     */
    private String POST(String urlString) {
        String result = null;
        Response response;
        String selectedItem;
        // selected picks a label id from the fixed table below; "0" and any unlisted value send an
        // empty labels field.
        switch (selected) {
            case "0":
                selectedItem = "";
                break;
            case "1":
                selectedItem = "98";
                break;
            case "2":
                selectedItem = "1646";
                break;
            case "3":
                selectedItem = "1722";
                break;

            case "4":
                selectedItem = "1645";
                break;
            default:
                selectedItem = "";
                break;
        }
        // title, not keyword, is sent as the search term, so the localized replacement made in
        // loadResultsOrShowRetry also applies to requests that read it afterwards.
        RequestBody formBody = new FormBody.Builder()
                .add("keyword", title)
                .add("archive", archive)
                .add("sortByExpiryDate", sortByExpiryDate)
                .add("platform", platform)
                .add("uuid", uuid)
                .add("labels", selectedItem)
                .add("appversion", appversion)
                .add("platformVersion", platformVersion)
                .add("model", model)
                .add("page", String.valueOf(PAGE_NO))
                .add("pagesize", Constants.PAGE_SIZE)
                .add("langId",Constants.LANG_ID)
                .build();
        // jsonParams is only written to the debug log; the request body is formBody.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("keyword", title);
            jsonParams.put("archive", archive);
            jsonParams.put("sortByExpiryDate", sortByExpiryDate);
            jsonParams.put("platform", platform);
            jsonParams.put("uuid", uuid);
            jsonParams.put("Labels", selectedItem);
            jsonParams.put("appversion", appversion);
            jsonParams.put("platformVersion", platformVersion);
            jsonParams.put("model", model);
            jsonParams.put("page", PAGE_NO);
            jsonParams.put("pagesize", Constants.PAGE_SIZE);
            jsonParams.put("langId",Constants.LANG_ID);
            Log.d("POST: ", jsonParams.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Request request = new Request.Builder()
                .url(urlString)
                .post(formBody)
                .build();
        try {
            response = client.newCall(request).execute();
            // The body is read before the status check, so the text of an unsuccessful answer is
            // still returned; the exception thrown below is caught here and only logged.
            result = response.body().string();
            Bundle bundle = new Bundle();
            // Each completed call logs an analytics event with the status code, the message and
            // the endpoint name taken from the URL.
            bundle.putInt(Constants.API_STATUS_CODE, response.code());
            bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
            bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(urlString));
            mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
        } catch (Exception ex) {
            // A failure before the body is read leaves result null, which onPostExecute ignores.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Closes the filter panel and the dimmed layer if either is showing; toolbar title taps,
     * touches on the dimmed layer and Apply all call it.
     */
    void hideSortAndFilter() {
        if (filter_layout.getVisibility() == View.VISIBLE || alpha_layer.getVisibility() == View.VISIBLE) {
            filter_layout.setVisibility(View.GONE);
            alpha_layer.setVisibility(View.GONE);
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }
}
