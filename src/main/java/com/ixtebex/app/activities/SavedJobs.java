/*
 * Shows the jobs saved in the local database as a list. load reads them with
 * DBHelper.getSavedJobs, copies each into a NewJobModel and gives the resulting list to
 * SavedJobsAdapter. onCreate must call initialization before load, because initialization creates
 * the list, the database helper and the views that load writes to. Tapping a row opens
 * NewDetailActivity with the whole list and the tapped position, but only when a network is
 * available. onEditClick and onDoneClick switch the adapter's selection mode and need load to have
 * created the adapter.
 */
package com.ixtebex.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.ixtebex.app.model.SavedJobsModel;

import java.util.ArrayList;
import java.util.List;

public class SavedJobs extends AppCompatActivity implements View.OnClickListener {
    /**
     * Refilled on every load call. The same list object is passed to the adapter and to the detail
     * screen, so its order matches the rows on screen.
     */
    ArrayList<NewJobModel> modelArrayList;
    private String uuid, appversion;
    private DBHelper dbHelper;
    private ListView listView;
    SavedJobsAdapter savedJobsAdapter;
    List<SavedJobsModel> data;
    SavedJobsModel savedModel;
    private TextView noSavedResults;

    public static FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.saved_jobs);
        initialization();
        initializeJSONInputs();

        load();
    }

    public void load() {
        // Clearing before refilling stops a second load call from adding every saved job twice.
        if (modelArrayList != null) {
            modelArrayList.clear();
        }
        data = dbHelper.getSavedJobs();
        // Each database row becomes one NewJobModel, in the order getSavedJobs returns them. For
        // example, three saved rows give three models at indexes 0, 1 and 2.
        for (SavedJobsModel savedJob : data) {
            NewJobModel model = new NewJobModel();
            model.setPostTitle(savedJob.getTitleJob());
            model.setPostIconUrl(savedJob.getOrgLogo());
            model.setPostId(savedJob.getPostId());
            model.setPostPublishDate(savedJob.getDate());
            model.setPostRowId(savedJob.getRowId());
            model.setPostTotalRows(savedJob.getTotalRows());
            model.setPostExpireDate(savedJob.getLast_date());

            modelArrayList.add(model);
        }

        // With no saved jobs, the list is hidden and the message is shown. INVISIBLE keeps the
        // space of the hidden view in the layout.
        if (modelArrayList.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            noSavedResults.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noSavedResults.setVisibility(View.INVISIBLE);
        }

        // Each load call creates a new adapter, so onEditClick and onDoneClick act on the most
        // recent one.
        savedJobsAdapter = new SavedJobsAdapter(this, modelArrayList);
        listView.setAdapter(savedJobsAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (Utility.isNetworkAvailable(getBaseContext())) {
                    Intent intent = new Intent(getBaseContext(), NewDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The detail screen gets the full list plus the tapped index, so it can show
                    // that job from the list.
                    intent.putParcelableArrayListExtra("list", modelArrayList);
                    intent.putExtra("launcher_activity", 103);
                    intent.putExtra("position", position);
                    // SearchResults.selected is a static field owned by another activity. Its
                    // current value is sent as a string.
                    intent.putExtra("selected", String.valueOf(SearchResults.selected));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplication(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void initialization() {
        // Logs a screen view named "Saved jobs" to Firebase Analytics each time the screen is
        // created.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(SavedJobs.this);
        mFirebaseAnalytics.setCurrentScreen(SavedJobs.this, "Saved jobs", "Opened");

        modelArrayList = new ArrayList<>();
        dbHelper = DBHelper.getInstance(getApplication());
        savedModel = new SavedJobsModel();
        listView = (ListView) findViewById(R.id.savedJobs);

        // The footer must be added before load calls setAdapter, because older Android versions
        // reject addFooterView after an adapter is set. Calling initialization first keeps that
        // order.
        LayoutInflater inflater = (LayoutInflater) getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footerView = inflater.inflate(R.layout.recently_viewed_list_footer, null, false);
        listView.addFooterView(footerView);

        noSavedResults = (TextView) findViewById(R.id.nothing_saved);
    }

    public void initializeJSONInputs() {
        // Both values are kept in fields for the life of the screen.
        uuid = Utility.getUuid(this);

        appversion = Utility.getAppVersion(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void onEditClick() {
        // Needs load to have run, since savedJobsAdapter is created there. notifyDataSetChanged
        // makes the list redraw its rows in the new mode.
        savedJobsAdapter.setSelected(true);
        savedJobsAdapter.notifyDataSetChanged();

    }

    public void onDoneClick() {
        savedJobsAdapter.setSelected(false);
        savedJobsAdapter.notifyDataSetChanged();

    }

}
