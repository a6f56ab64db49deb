/*
 * Hosts two tabs inside this TabActivity, saved jobs and recently viewed jobs, each running its
 * own child activity (SavedJobs and RecentlyViewed). A banner ad is shown when it loads and
 * removed from the layout when it fails. The tab ids "Saved" and "Recent" double as the keys used
 * to fetch those child activities from the local activity manager. On each tab change, the
 * listener reloads the chosen child, swaps the indicator colours and shows or hides the edit and
 * done buttons. Clicks on edit and done are passed on to the SavedJobs child.
 */
package com.ixtebex.app.activities;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixtebex.app.R;

public class MyActivities extends TabActivity implements View.OnClickListener{

    private ImageView back;

    /**
     * Controls for the saved tab's edit mode. onClick shows one and hides the other, and switching
     * to the Recent tab hides both.
     */
    private LinearLayout edit_jobs, done_editing;
    /**
     * Set true when editing starts and false when it ends.
     */
    private boolean isEditClicked = false;

    private TabHost tabHost;


    private AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        setAdViewLoadListener();

        isEditClicked = false;

        tabHost = getTabHost();
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        edit_jobs = (LinearLayout) findViewById(R.id.edit_jobs);
        done_editing = (LinearLayout) findViewById(R.id.done_editing);

        edit_jobs.setOnClickListener(this);
        done_editing.setOnClickListener(this);


        // Tab for saved jobs
        TabHost.TabSpec savedSpec = tabHost.newTabSpec("Saved");
        // setting title for the Tab
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts dp to pixels for this screen's density; only the vertical value is applied to
        // the tab labels.
        float paddingTabHorizontal = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
        float paddingTabVertical = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
        // Declared final so the tab-change listener can recolour both labels when the selection
        // moves.
        final TextView tv = new TextView(this);
        tv.setPadding(0, (int) paddingTabVertical, 0, (int) paddingTabVertical);
        tv.setText(getString(R.string.saved_jobs));
        tv.setGravity(Gravity.CENTER);
        // Starts in the selected colours (white background, dark text) while the other label
        // starts inverted, matching Saved being the first tab added.
        tv.setBackgroundColor(Color.parseColor("#ffffff"));
        tv.setTextColor(Color.parseColor("#0a5161"));
        savedSpec.setIndicator(tv);
        // The tab content is a whole activity, started from this intent and kept under the "Saved"
        // tag that the lookups below use.
        Intent savedIntent = new Intent(this, SavedJobs.class);
        savedSpec.setContent(savedIntent);

        // Tab for recently viewed jobs
        TabHost.TabSpec recentSpec = tabHost.newTabSpec("Recent");
        // setting title for the Tab
        final TextView tv1 = new TextView(this);
        tv1.setPadding(0, (int) paddingTabVertical, 0, (int) paddingTabVertical);
        tv1.setText(getString(R.string.recently_viewed));
        tv1.setGravity(Gravity.CENTER);
        tv1.setBackgroundColor(Color.parseColor("#0a5161"));
        tv1.setTextColor(Color.WHITE);
        recentSpec.setIndicator(tv1);
        Intent recentIntent = new Intent(this, RecentlyViewed.class);
        recentSpec.setContent(recentIntent);

        // Adding all TabSpec to TabHost
        tabHost.addTab(savedSpec);
        tabHost.addTab(recentSpec);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId){
                if(tabId.equalsIgnoreCase("Recent")){
                    // getActivity returns the child started for the tab with this tag. load() is
                    // called on every switch, so each tab refreshes when it becomes visible.
                    RecentlyViewed recentViewedActivity = (RecentlyViewed)getLocalActivityManager().getActivity("Recent");
                    recentViewedActivity.load();
                    // The edit controls belong to the saved tab, so both are hidden while Recent
                    // is shown.
                    if(edit_jobs.getVisibility()==View.VISIBLE){
                        edit_jobs.setVisibility(View.INVISIBLE);
                    }
                    if(done_editing.getVisibility()==View.VISIBLE){
                        done_editing.setVisibility(View.INVISIBLE);
                    }

                    tv1.setBackgroundColor(Color.WHITE);
                    tv1.setTextColor(Color.parseColor("#0a5161"));
                    tv.setBackgroundColor(Color.parseColor("#0a5161"));
                    tv.setTextColor(Color.WHITE);
                }else{
                    SavedJobs savedJobsActivity = (SavedJobs)getLocalActivityManager().getActivity("Saved");
                    savedJobsActivity.load();
                    // Returning to Saved shows only the edit button; done stays hidden.
                    edit_jobs.setVisibility(View.VISIBLE);
                    tv.setBackgroundColor(Color.WHITE);
                    tv.setTextColor(Color.parseColor("#0a5161"));
                    tv1.setBackgroundColor(Color.parseColor("#0a5161"));
                    tv1.setTextColor(Color.WHITE);
                }
            }});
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


    /**
     * Looks up the SavedJobs child first. Edit and done each hide the clicked view, show the other
     * one and call the matching method on that child, while back closes this activity.
     */
    @Override
    public void onClick(View v) {
        SavedJobs savedJobsActivity = (SavedJobs)getLocalActivityManager().getActivity("Saved");
        if(v.getId() == R.id.edit_jobs){
            done_editing.setVisibility(View.VISIBLE);
            v.setVisibility(View.INVISIBLE);
            savedJobsActivity.onEditClick();
            isEditClicked = true;
        }
        else if(v.getId() == R.id.done_editing){
            edit_jobs.setVisibility(View.VISIBLE);
            v.setVisibility(View.INVISIBLE);
            savedJobsActivity.onDoneClick();

            isEditClicked = false;
        }
        else if(v.getId() == R.id.back){
            onBackPressed();
        }
    }
}
