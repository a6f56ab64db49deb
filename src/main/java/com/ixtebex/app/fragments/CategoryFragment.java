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

import com.ixtebex.app.R;
import com.ixtebex.app.activities.SearchResults;
import com.ixtebex.app.model.XmlItem;

import java.util.ArrayList;

/**
 * One tab of JobsByCategoryActivity: the names of the category items it is given. A tap searches
 * for the item's name in all sections.
 */
public class CategoryFragment extends Fragment {

    private static final String KEY_NAMES = "category_names";

    /**
     * The activity's own list, not a copy: the activity may fill it after the fragment is made,
     * and the view is built from it each time it is created.
     */
    ArrayList<XmlItem> items;
    /**
     * The names shown, kept across recreation, since a fragment the framework recreates through
     * the empty constructor gets no items.
     */
    ArrayList<String> names = new ArrayList<>();

    public CategoryFragment() {
    }

    @SuppressLint("ValidFragment")
    public CategoryFragment(ArrayList<XmlItem> items) {
        this.items = items;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getStringArrayList(KEY_NAMES) != null) {
            names = savedInstanceState.getStringArrayList(KEY_NAMES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.category_list);

        // The names are copied here, so the adapter does not change behind the ListView's back
        // when the activity fills its list later; the pager builds the view again when it is
        // reset with the filled lists.
        if (items != null) {
            names = new ArrayList<>();
            for (XmlItem item : items) {
                names.add(item.getName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.row_category_item, R.id.category_name, names));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getContext(), SearchResults.class);
                intent.putExtra("keyword", (String) parent.getItemAtPosition(position));
                // "0" searches all sections.
                intent.putExtra("selected", "0");
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(KEY_NAMES, names);
    }
}
