/*
 * Shows saved search keywords from DBHelper in a ListView and opens SearchResults for a tapped
 * keyword when the network check passes. The keywords are read once in onCreate, and onResume only
 * toggles between the list and an empty-state text based on that loaded list.
 */
package com.ixtebex.app.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtebex.app.R;
import com.ixtebex.app.activities.SearchResults;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Utility;

import java.util.ArrayList;
import java.util.List;

public class SavedSearchesFragment extends Fragment {


    DBHelper dbHelper;
    List<String> list = new ArrayList<>();
    /**
     * Device details filled in onCreate; uuid and appversion come only from the two-argument
     * constructor.
     */
    private String model;
    private String platform;
    private String platformVersion;
    private String appversion;
    private String uuid;
    private ListView listView;
    private TextView no_saved;

    public SavedSearchesFragment() {
    }

    /**
     * Android recreates fragments through the no-argument constructor, so after such a recreation
     * uuid and appversion are null.
     */
    @SuppressLint("ValidFragment")
    public SavedSearchesFragment(String uuid, String appversion) {
        this.uuid = uuid;
        this.appversion = appversion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = DBHelper.getInstance(getContext());
        // Loaded once per fragment instance, since onCreate runs once per instance; keywords saved
        // later appear only in a new instance.
        list = dbHelper.getSavedKeyword();
        model = Utility.getDeviceName();
        platform = Utility.getAndroidPlatform();
        platformVersion = Utility.getAndroidVersion();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.save_searches_frg, container, false);
        listView = (ListView) rootView.findViewById(R.id.follow_us);
        no_saved = (TextView) rootView.findViewById(R.id.no_saved);
        if (list.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            no_saved.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            no_saved.setVisibility(View.INVISIBLE);
        }

        // Entries are shown as stored, with no splitting into selection and keyword.
        final ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.saved_search_row, R.id.keyword, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utility.isNetworkAvailable(getContext())) {
                    // The keyword text is read from the tapped row's TextView.
                    String keyword = ((TextView) view.findViewById(R.id.keyword)).getText().toString();
                    Intent intent = new Intent(getContext(), SearchResults.class);
                    intent.putExtra("keyword", keyword);
                    // Every saved keyword reuses the current static SearchResults.selected value
                    // rather than a value stored with the keyword.
                    intent.putExtra("selected", String.valueOf(SearchResults.selected));
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only visibility is refreshed here; list itself is not reloaded.
        if (list.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            no_saved.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            no_saved.setVisibility(View.INVISIBLE);
        }
    }

}
