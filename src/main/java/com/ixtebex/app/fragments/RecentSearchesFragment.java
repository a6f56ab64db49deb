/*
 * Lists recently searched keywords from DBHelper and reruns a search when one is tapped. onResume
 * reloads the stored entries, splits each into a selection value and a keyword, keeps the two in
 * parallel lists and rebinds the ListView, switching to an empty-state text when nothing is
 * stored. A tap applies the row's selection to SearchActivityForHome and opens SearchResults with
 * the keyword and selection, provided the network check passes.
 */
package com.ixtebex.app.fragments;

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
import com.ixtebex.app.activities.SearchActivityForHome;
import com.ixtebex.app.activities.SearchResults;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Utility;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchesFragment extends Fragment {


    DBHelper dbHelper;
    /**
     * Holds only keywords after onResume; the selection for row i is selections.get(i).
     */
    List<String> list = new ArrayList<>();
    ArrayList<String> selections = new ArrayList<>();
    private ListView listView;
    private TextView no_recents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = DBHelper.getInstance(getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recent_searches_frg, container, false);
        listView = (ListView) rootView.findViewById(R.id.recent_searches);
        no_recents = (TextView) rootView.findViewById(R.id.no_recents);
        // On first creation list is still empty, since entries are loaded in onResume, so the
        // empty-state text shows until then.
        if (list.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            no_recents.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            no_recents.setVisibility(View.INVISIBLE);
        }

        final ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.recent_searches_row, R.id.keyword, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utility.isNetworkAvailable(getContext())) {
                    // The selection for a row sits at the same index in selections and is applied
                    // before the results screen opens.
                    SearchActivityForHome.preSelect(Integer.valueOf(selections.get(position)));
                    // The keyword is read back from the row's TextView, which holds
                    // list.get(position).
                    String keyword = ((TextView) view.findViewById(R.id.keyword)).getText().toString();
                    Intent intent = new Intent(getContext(), SearchResults.class);
                    intent.putExtra("keyword", keyword);
                    // The same stored string was parsed to an Integer for preSelect above, so it
                    // must be numeric text.
                    intent.putExtra("selected", selections.get(position));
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
        // Runs after onCreateView, so listView and no_recents are already bound here.
        list = dbHelper.getRecentlySearchedKeywords();
        // Each entry is "selection^keyword"; keep selections aligned with list rows
        selections.clear();
        for (int i = 0; i < list.size(); i++) {
            // The caret is escaped because split takes a regular expression; for "3^nurse" parts
            // is ["3", "nurse"].
            String[] parts = list.get(i).split("\\^");
            selections.add(parts[0]);
            list.set(i, parts[1]);
        }
        // A fresh adapter is needed because list now refers to a new object from DBHelper, which
        // the earlier adapter does not hold.
        final ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.recent_searches_row, R.id.keyword, list);
        listView.setAdapter(adapter);
        if (list.isEmpty()) {
            listView.setVisibility(View.INVISIBLE);
            no_recents.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            no_recents.setVisibility(View.INVISIBLE);
        }
    }

}
