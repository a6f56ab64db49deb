/*
 * Lists recently viewed jobs read from the local database, and runs as the Recent tab's child
 * activity. onCreate sets up the views, the database helper and the reusable job list, then calls
 * load(). The tab host also calls load() each time this tab is selected. load() converts each
 * stored row into a NewJobModel, shows either the list or the empty message, and opens the detail
 * screen for a tapped row when the network is up.
 */
package com.ixtebex.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.R;
import com.ixtebex.app.adapters.SavedJobsAdapter;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.model.RecentlyViewedModel;

import java.util.ArrayList;
import java.util.List;

public class RecentlyViewed extends Activity implements View.OnClickListener {

    private ListView listView;
    SavedJobsAdapter viewedItemsAdapter;
    List<RecentlyViewedModel> data;
    private String uuid, appversion;
    private DBHelper dbHelper;
    private TextView nothingViewed;


    /**
     * Static and public, so it can be reached without a reference to this activity; it is
     * reassigned on each create.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created once in initialization and cleared in place by each load(), so repeated loads do not
     * add duplicate rows.
     */
    ArrayList<NewJobModel> newJobModelArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so that vector drawables referenced from resources can be
        // inflated in the layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recently_viewed);

        // Must run before load(), which uses the list, dbHelper, listView and nothingViewed created here.
        initialization();
        initializeJSONInputs();


        load();
    }

    /**
     * Rebuilds the list from the database on each call, then sets a fresh adapter and click
     * listener.
     */
    public void load(){
        data = dbHelper.getRecentlyViewedJobs();
        // The list is not recreated here, only emptied.
        if(newJobModelArrayList!=null){
            newJobModelArrayList.clear();
        }
        for (RecentlyViewedModel recentlyViewedModel : data) {
            NewJobModel newJobModel = new NewJobModel();
            newJobModel.setPostTitle(recentlyViewedModel.getTitleJob());
            newJobModel.setPostIconUrl(recentlyViewedModel.getOrgLogo());
            newJobModel.setPostId(recentlyViewedModel.getPostId());
            newJobModel.setPostPublishDate(recentlyViewedModel.getDate());
            newJobModel.setPostRowId(recentlyViewedModel.getRow_id());
            newJobModel.setPostTotalRows(recentlyViewedModel.getTotal_rows());
            newJobModel.setPostExpireDate(recentlyViewedModel.getEx_date());
            newJobModelArrayList.add(newJobModel);
        }
        // With no stored rows the list is hidden and the empty-state text is shown instead.
        if(newJobModelArrayList.isEmpty()){
            listView.setVisibility(View.INVISIBLE);
            nothingViewed.setVisibility(View.VISIBLE);
        }else{
            listView.setVisibility(View.VISIBLE);
            nothingViewed.setVisibility(View.INVISIBLE);
        }
        viewedItemsAdapter = new SavedJobsAdapter(RecentlyViewed.this,newJobModelArrayList);
        listView.setAdapter(viewedItemsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening the details needs a connection; without one, only a toast is shown.
                if(Utility.isNetworkAvailable(getBaseContext())){

                    // Passes the whole list plus the tapped position, with launcher code 103
                    // telling the detail screen which screen opened it.
                    Intent i = new Intent(getBaseContext(), NewDetailActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putParcelableArrayListExtra("list", newJobModelArrayList);
                    i.putExtra("launcher_activity", 103);
                    /**
                     * 103---> RecentlyViewed
                     *
                     */
                    i.putExtra("position", position);
                    startActivity(i);
                }
                else{
                    Toast.makeText(getApplication(),
                            getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void initialization() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseAnalytics.setCurrentScreen(this, "Recently Viewed jobs", "Opened");

        newJobModelArrayList = new ArrayList<>();
        dbHelper = DBHelper.getInstance(getApplication());
        listView = (ListView) findViewById(R.id.recent_viewed);
        LayoutInflater inflater = (LayoutInflater) getApplication()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added once here; load() replaces the adapter but never adds the footer
        // again.
        View footerView = inflater.inflate(R.layout.recently_viewed_list_footer, null, false);
        listView.addFooterView(footerView);
        nothingViewed = (TextView) findViewById(R.id.nothing_viewed);
    }


    /**
     * Reads the device id and app version into fields.
     */
    public void initializeJSONInputs(){
        uuid = Utility.getUuid(this);
        appversion = Utility.getAppVersion(this);
    }

    /**
     * Closes this activity through the inherited back handling; onClick calls it for the back
     * view.
     */
    public void back(){
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            back();
        }
    }
}
