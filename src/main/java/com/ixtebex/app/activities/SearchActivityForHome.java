/*
 * Provides the search screen: the user types a keyword, picks one of five categories in a footer,
 * and starts a search. The search saves the keyword as a recent search and opens SearchResults.
 * Two tabs swap RecentSearchesFragment and SavedSearchesFragment into frame_container. onCreate
 * must run initializeViews and setListeners before preSelect, because preSelect simulates a click
 * on a category view and needs both the views and their listeners. The chosen category lives in
 * selectedFooterItem (0 to 4); each category click sets it and performSearch sends it on.
 */
package com.ixtebex.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixtebex.app.R;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.fragments.RecentSearchesFragment;
import com.ixtebex.app.fragments.SavedSearchesFragment;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;

import java.util.ArrayList;

public class SearchActivityForHome extends AppCompatActivity implements View.OnClickListener {

    TabLayout tabLayout;
    ImageView search_icon;
    LinearLayout back;
    EditText search_keyword;
    ArrayList<NewJobModel> newJobModelArrayList;
    private DBHelper dbHelper;
    /**
     * These are static so that the static preSelect can reach them. They point at the views of the
     * most recently created instance, until it is destroyed.
     */
    public static LinearLayout news, results, exams, govt_jobs, all_updates;

    /**
     * Starts from the "selected" intent extra. Each category click overwrites it. It is used as
     * the stored key prefix and sent to SearchResults.
     */
    int selectedFooterItem = 0;

    ImageView check1, check2, check3, check4, check5;

    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_for_home);

        // A missing extra gives 0, which preSelect maps to all_updates.
        selectedFooterItem = getIntent().getIntExtra("selected", 0);

        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The listener shows the banner when an ad loads and removes it from the layout when
        // loading fails.
        setAdViewLoadListener();

        initializeViews();
        setListeners();
        preSelect(selectedFooterItem);

    }

    /**
     * Simulates a click on the view for the given index, so that onClick sets the alpha values,
     * the check marks and selectedFooterItem. Any index outside 0 to 4 matches no case: nothing is
     * clicked, and no category is highlighted. The static views must already be set by a live
     * instance.
     */
    public static void preSelect(int selectedFooterItem) {
        switch (selectedFooterItem) {
            case 0:
                all_updates.performClick();
                break;
            case 1:
                govt_jobs.performClick();
                break;
            case 2:
                exams.performClick();
                break;
            case 3:
                news.performClick();
                break;
            case 4:
                results.performClick();
                break;
        }
    }

    void setAdViewLoadListener() {
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static views let go of this screen once it is gone, unless a newer one holds them.
        if (all_updates == findViewById(R.id.all_updates)) {
            news = results = exams = govt_jobs = all_updates = null;
        }
    }

    void initializeViews() {
        check1 = (ImageView) findViewById(R.id.check1);
        check2 = (ImageView) findViewById(R.id.check2);
        check3 = (ImageView) findViewById(R.id.check3);
        check4 = (ImageView) findViewById(R.id.check4);
        check5 = (ImageView) findViewById(R.id.check5);

        // Assigning the static fields here makes them point to this instance's views. Any earlier
        // instance's references are overwritten.
        govt_jobs = (LinearLayout) findViewById(R.id.govt_jobs);
        exams = (LinearLayout) findViewById(R.id.exams);
        all_updates = (LinearLayout) findViewById(R.id.all_updates);
        results = (LinearLayout) findViewById(R.id.results);
        news = (LinearLayout) findViewById(R.id.news);

        tabLayout = (TabLayout) findViewById(R.id.tab2);
        search_keyword = (EditText) findViewById(R.id.search_keyword);
        dbHelper = DBHelper.getInstance(this);
        newJobModelArrayList = new ArrayList<NewJobModel>();
        search_icon = (ImageView) findViewById(R.id.search_icon);
        back = (LinearLayout) findViewById(R.id.back);
    }

    void setListeners() {
        // Passing true selects the first tab. The tab listener is registered afterwards, so it
        // does not fire for this first selection. That is why the next lines show
        // RecentSearchesFragment directly.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.recent_searches)), true);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.saved_searches)));

        replaceFragment(new RecentSearchesFragment());
        // Tab position 0 maps to recent searches and position 1 to saved searches through
        // setCurrentTabFragment.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setCurrentTabFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        search_keyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The hint is cleared while the field has focus and restored when focus leaves.
                if (hasFocus) {
                    search_keyword.setHint("");
                } else {
                    search_keyword.setHint(getResources().getString(R.string.type_keyword_here));
                }

            }
        });
        // requestFocus returns true only when focus was actually taken. Only then is the soft
        // keyboard asked to show with the window.
        if (search_keyword.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        search_keyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key runs the same path as the search icon. Returning true
                // marks the action as handled; other actions fall through to the default
                // behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        back.setOnClickListener(this);

        search_icon.setOnClickListener(this);

        govt_jobs.setOnClickListener(this);
        exams.setOnClickListener(this);
        all_updates.setOnClickListener(this);
        results.setOnClickListener(this);
        news.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                super.onBackPressed();
                break;
            case R.id.search_icon:
                performSearch();
                break;

            // Each category case sets its own view to full alpha and the other four to half alpha,
            // shows its own check mark and hides the rest. The mapping is all_updates 0/check1,
            // govt_jobs 1/check2, exams 2/check3, news 3/check4 and results 4/check5.
            case R.id.govt_jobs:
                govt_jobs.setAlpha(1.0f);
                all_updates.setAlpha(0.5f);
                exams.setAlpha(0.5f);
                results.setAlpha(0.5f);
                news.setAlpha(0.5f);

                selectedFooterItem = 1;

                check2.setVisibility(View.VISIBLE);
                check3.setVisibility(View.INVISIBLE);
                check1.setVisibility(View.INVISIBLE);
                check4.setVisibility(View.INVISIBLE);
                check5.setVisibility(View.INVISIBLE);
                break;
            case R.id.all_updates:
                govt_jobs.setAlpha(0.5f);
                all_updates.setAlpha(1.0f);
                exams.setAlpha(0.5f);
                results.setAlpha(0.5f);
                news.setAlpha(0.5f);

                selectedFooterItem = 0;

                check1.setVisibility(View.VISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.INVISIBLE);
                check4.setVisibility(View.INVISIBLE);
                check5.setVisibility(View.INVISIBLE);
                break;
            case R.id.exams:
                govt_jobs.setAlpha(0.5f);
                all_updates.setAlpha(0.5f);
                exams.setAlpha(1.0f);
                results.setAlpha(0.5f);
                news.setAlpha(0.5f);

                selectedFooterItem = 2;

                check3.setVisibility(View.VISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check1.setVisibility(View.INVISIBLE);
                check4.setVisibility(View.INVISIBLE);
                check5.setVisibility(View.INVISIBLE);
                break;
            case R.id.news:
                govt_jobs.setAlpha(0.5f);
                all_updates.setAlpha(0.5f);
                exams.setAlpha(0.5f);
                results.setAlpha(0.5f);
                news.setAlpha(1.0f);

                selectedFooterItem = 3;

                check4.setVisibility(View.VISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check1.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.INVISIBLE);
                check5.setVisibility(View.INVISIBLE);
                break;
            case R.id.results:
                govt_jobs.setAlpha(0.5f);
                all_updates.setAlpha(0.5f);
                exams.setAlpha(0.5f);
                results.setAlpha(1.0f);
                news.setAlpha(0.5f);

                selectedFooterItem = 4;

                check5.setVisibility(View.VISIBLE);
                check2.setVisibility(View.INVISIBLE);
                check1.setVisibility(View.INVISIBLE);
                check4.setVisibility(View.INVISIBLE);
                check3.setVisibility(View.INVISIBLE);
                break;
        }

    }

    void performSearch() {
        if (Utility.isNetworkAvailable(this)) {
            // The keyword is trimmed before its length is checked. For example, " a " becomes "a",
            // length 1, which shows the invalid-input message, while "bank" (length 4) goes on to
            // the search.
            String keyword = search_keyword.getText().toString().trim();
            if (keyword.length() >= 2) {
                // recent searches are stored as "<category>^<keyword>"
                if (dbHelper.checkIfKeywordIsNew(selectedFooterItem + "^" + keyword)) {
                    // Stored only when checkIfKeywordIsNew returns true. For example, category 1
                    // with keyword bank is stored as 1^bank.
                    dbHelper.addRecentlySearchedKeyword(selectedFooterItem + "^" + keyword);
                }

                // Hides the keyboard belonging to whichever view has focus before leaving the
                // screen. If no view has focus, nothing is hidden.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                Intent intent = new Intent();
                intent.putExtra("keyword", keyword);
                // The category is sent as a string, not an int, so the receiving screen has to
                // read it with getStringExtra.
                intent.putExtra("selected", String.valueOf(selectedFooterItem));
                intent.setClass(this, SearchResults.class);
                startActivity(intent);

            } else {
                Toast.makeText(this, getResources().getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void setCurrentTabFragment(int position) {
        // The identifiers are read on every tab change but passed only to SavedSearchesFragment.
        String uuid = Utility.getUuid(SearchActivityForHome.this);
        String appVersion = Utility.getAppVersion(SearchActivityForHome.this);
        switch (position) {
            case 0:
                // Each tab selection creates a new fragment, so state from an earlier visit to the
                // tab is not carried over.
                replaceFragment(new RecentSearchesFragment());
                break;
            case 1:
                replaceFragment(new SavedSearchesFragment(uuid, appVersion));

                break;
        }
    }

    public void replaceFragment(Fragment newFragment) {
        // replace removes whatever fragment is in frame_container. No back-stack entry is added,
        // so Back does not step through earlier tabs. commit runs asynchronously.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, newFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

}
