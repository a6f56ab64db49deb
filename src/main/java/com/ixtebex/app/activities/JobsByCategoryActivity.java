/*
 * Shows job categories in four swipeable tabs (category, profession, qualification, location)
 * built from a category tree. On create it looks for the tree saved as JSON in the shared
 * preferences. If that copy is missing or unreadable, RetrieveCategories downloads XML from
 * CATEGORIES_URL, converts it to JSON, fills the lists through putCategories, rebuilds the pager
 * and saves the JSON for later opens. putCategories sorts items into four top-level lists by
 * parent id, then appends each sub-item to the list that holds its parent. The tab headers r1 to
 * r4 and the pager stay in step through onClick and onPageSelected, which both follow the page
 * order set in setupViewPager.
 */
package com.ixtebex.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtebex.app.R;
import com.ixtebex.app.adapters.HomePagerAdapter;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.fragments.CategoryFragment;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.model.XmlItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class JobsByCategoryActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {


    FirebaseAnalytics mFirebaseAnalytics;

    ImageView back;

    private DBHelper dbHelper;
    private ArrayList<String> category_list;
    private ArrayList<String> profession_list;
    private ArrayList<String> qualification_list;
    private ArrayList<String> location_list;
    private ArrayList<String> label_category;
    private ArrayList<String> label_profession;
    private ArrayList<String> label_qualification;
    private ArrayList<String> label_location;
    private ArrayList<String> category_list_hindi;
    private ArrayList<String> profession_list_hindi;
    private ArrayList<String> qualification_list_hindi;
    private ArrayList<String> location_list_hindi;
    private ViewPager viewPager;
    private AdView mAdView;
    int maxIndex;

    /**
     * setupViewPager hands these four lists to the pager fragments by reference, and putCategories
     * fills them in place; subCategories keeps every item whose parent is not one of the four
     * group ids.
     */
    ArrayList<XmlItem> locations = new ArrayList<>(), categories = new ArrayList<>(),
            qualifications = new ArrayList<>(), professions = new ArrayList<>(),
            subCategories = new ArrayList<>();

    //views for category type
    RelativeLayout r1, r2, r3, r4;
    TextView category;
    TextView profession;
    TextView qualification;
    TextView location;

    View view1;
    View view2;
    View view3;
    View view4;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView, so it is already in effect when the layout
        // is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must come first, because it assigns sharedPreferences and mAdView, which the following
        // lines use.
        initialization();
        setAdViewLoadListener();
        // Despite its name, this key holds the whole category JSON; once a readable copy is stored
        // this screen uses it and does not fetch again.
        String categoryJson = sharedPreferences.getString("categoryModifiedDate", null);

        // When the saved copy is absent or fails to parse, the lists are only filled later, by
        // RetrieveCategories.onPostExecute.
        if (categoryJson == null) {
            new RetrieveCategories().execute();
        } else if (!putCategories(categoryJson))
            new RetrieveCategories().execute();

        // Runs before any download has finished, so with no saved copy the tabs start on empty
        // lists; onPostExecute calls setupViewPager again with a new adapter once the data
        // arrives.
        setupViewPager(viewPager);
    }

    /**
     * Expects {"job":{"it":[{"i","n","p"}, ...]}}; items whose parent is "37" to "40" are
     * top-level groups, and every other item is a subcategory. Items are appended to the existing
     * lists, which nothing clears first. Returns false when the document has another structure.
     */
    boolean putCategories(String jsonString) {
        try {
            JSONObject root = new JSONObject(jsonString);
            root = root.getJSONObject("job");
            JSONArray jsonArray = root.getJSONArray("it");
            // Example: {i:"101", n:"Banking", p:"40"} goes to categories, and {i:"205", n:"Clerk",
            // p:"101"} goes to subCategories; the second loop then appends Clerk to categories,
            // because 101 is an id found there.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                XmlItem item = new XmlItem();
                item.setId(jsonObject.getString("i"));
                item.setName(jsonObject.getString("n"));
                item.setParent(jsonObject.getString("p"));
                // Parent ids are compared as exact strings, so only the texts 37, 38, 39 and 40
                // pick a group list, and any other value counts as a subcategory.
                switch (item.getParent()) {
                    case "37": {
                        professions.add(item);
                    }
                    break;

                    case "38":
                        qualifications.add(item);
                        break;


                    case "39":
                        locations.add(item);
                        break;

                    case "40":
                        categories.add(item);
                        break;

                    default:
                        subCategories.add(item);
                }
            }
            // attach each sub category to the list that holds its parent
            for (int i = 0; i < subCategories.size(); i++) {
                XmlItem item = subCategories.get(i);
                String categoryId = item.getParent();
                // Each list grows while it is scanned, so a subcategory appended earlier can match
                // as the parent of a later one. This works only when the child comes after its
                // parent in subCategories; break ends the scan right after an add.
                for (int j = 0; j < locations.size(); j++) {
                    if (categoryId.equals(locations.get(j).getId())) {
                        locations.add(subCategories.get(i));
                        break;
                    }
                }
                for (int j = 0; j < qualifications.size(); j++) {
                    if (categoryId.equals(qualifications.get(j).getId())) {
                        qualifications.add(subCategories.get(i));
                        break;
                    }
                }
                for (int j = 0; j < professions.size(); j++) {
                    if (categoryId.equals(professions.get(j).getId())) {
                        professions.add(subCategories.get(i));
                        break;
                    }
                }
                for (int j = 0; j < categories.size(); j++) {
                    if (categoryId.equals(categories.get(j).getId())) {
                        categories.add(subCategories.get(i));
                        break;
                    }
                }
            }
            return true;

        } catch (Exception je) {
            je.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the banner once an ad has loaded, and hides it again when a load fails.
     */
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

    private void initialization() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.setCurrentScreen(this, "Jobs By Category", "Opened");
        sharedPreferences = getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        mAdView = (AdView) findViewById(R.id.smart_banner_ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // Built from the Application rather than this activity as the context.
        dbHelper = DBHelper.getInstance(getApplication());
        category = (TextView) findViewById(R.id.category);
        profession = (TextView) findViewById(R.id.profession);
        qualification = (TextView) findViewById(R.id.qualification);
        r1 = (RelativeLayout) findViewById(R.id.r1);
        r2 = (RelativeLayout) findViewById(R.id.r2);
        r3 = (RelativeLayout) findViewById(R.id.r3);
        r4 = (RelativeLayout) findViewById(R.id.r4);
        location = (TextView) findViewById(R.id.location);
        view1 = (View) findViewById(R.id.view1);
        view2 = (View) findViewById(R.id.view2);
        view3 = (View) findViewById(R.id.view3);
        view4 = (View) findViewById(R.id.view4);

        category_list = new ArrayList<>();
        profession_list = new ArrayList<>();
        qualification_list = new ArrayList<>();
        location_list = new ArrayList<>();

        label_category = new ArrayList<>();
        label_profession = new ArrayList<>();
        label_qualification = new ArrayList<>();
        label_location = new ArrayList<>();

        category_list_hindi = new ArrayList<>();
        profession_list_hindi = new ArrayList<>();
        qualification_list_hindi = new ArrayList<>();
        location_list_hindi = new ArrayList<>();

        maxIndex = dbHelper.getMaxIndex();

        // Selecting a page, by swipe or through the r1 to r4 taps below, calls onPageSelected,
        // which recolours the tab headers.
        viewPager.setOnPageChangeListener(this);
        r1.setOnClickListener(this);
        r2.setOnClickListener(this);
        r3.setOnClickListener(this);
        r4.setOnClickListener(this);
    }


    /**
     * The page order 0 to 3 set here must match the r1 to r4 cases in onClick and the position
     * cases in onPageSelected. Each call builds a fresh adapter and fresh fragments around the
     * same list objects.
     */
    private void setupViewPager(ViewPager viewPager) {
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new CategoryFragment(categories), "CATEGORY");
        adapter.addFragment(new CategoryFragment(professions), "PROFESSION");
        adapter.addFragment(new CategoryFragment(qualifications), "QUALIFICATION");
        adapter.addFragment(new CategoryFragment(locations), "LOCATION");
        viewPager.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //back button
            case R.id.back:
                back();
                break;

            //change view pager content on click any category
            case R.id.r1:
                // Changing the page this way also calls onPageSelected, which updates the header
                // colours.
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.r2:
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.r3:
                viewPager.setCurrentItem(2, true);
                break;
            case R.id.r4:
                viewPager.setCurrentItem(3, true);
                break;
        }
    }

    /**
     * Calls the AppCompatActivity behaviour directly rather than this class's override; since the
     * override only delegates, both end the same way.
     */
    public void back() {
        super.onBackPressed();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // All four headers are first reset to their unselected colours, so only the header of the
        // new page is left highlighted.
        view1.setBackgroundColor(Color.parseColor("#0a5161"));
        view2.setBackgroundColor(Color.parseColor("#0a5161"));
        view3.setBackgroundColor(Color.parseColor("#0a5161"));
        view4.setBackgroundColor(Color.parseColor("#0a5161"));
        category.setTextColor(Color.parseColor("#D5D5D5"));
        profession.setTextColor(Color.parseColor("#D5D5D5"));
        qualification.setTextColor(Color.parseColor("#D5D5D5"));
        location.setTextColor(Color.parseColor("#D5D5D5"));


        // Only positions 0 to 3 exist, because setupViewPager adds exactly four pages.
        switch (position) {
            //change colour of views to white as selected
            case 0:
                view1.setBackgroundColor(Color.parseColor("#ffffff"));
                category.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 1:
                view2.setBackgroundColor(Color.parseColor("#ffffff"));
                profession.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 2:
                view3.setBackgroundColor(Color.parseColor("#ffffff"));
                qualification.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 3:
                view4.setBackgroundColor(Color.parseColor("#ffffff"));
                location.setTextColor(Color.parseColor("#ffffff"));
                break;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Downloads the category XML and turns it into the same JSON form that onCreate reads from the
     * preferences. The user cannot dismiss the dialog; onPostExecute cancels it on both success
     * and failure.
     */
    public class RetrieveCategories extends AsyncTask<String, Integer, String> {

        ProgressDialog dialog;

        public RetrieveCategories() {
            // Takes the activity rather than the application as its context, because a dialog
            // needs a window to attach to.
            dialog = new ProgressDialog(JobsByCategoryActivity.this);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading Categories..");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                URL url = new URL(Constants.CATEGORIES_URL);
                StringBuilder stringBuilder = new StringBuilder();
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                // readLine drops line terminators, so the text reaches the XML parser with its
                // lines run together.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                reader.close();

                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // Returns null on any failure, including an error status, because getInputStream
                // throws for one; XML.toJSONObject then throws in onPostExecute and control goes
                // to its catch.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // The JSON form, not the XML, is what gets cached, so on later opens putCategories
                // parses exactly what it parsed here.
                JSONObject jsonObject = XML.toJSONObject(s);

                // A document with an unexpected structure goes to the catch below, so it is not
                // cached and the next open fetches it again.
                if (!putCategories(jsonObject.toString())) throw new JSONException("unexpected category document");
                setupViewPager(viewPager);
                editor.putString("categoryModifiedDate", jsonObject.toString());
                // commit writes the value before returning, so the copy is stored before the
                // dialog closes.
                editor.commit();
                dialog.cancel();
            } catch (Exception je) {
                Log.e("JSON exception", String.valueOf(je.getMessage()));
                je.printStackTrace();
                // On failure the dialog closes too, and the tabs show whatever the lists already
                // hold; nothing here retries the download until the screen is opened again.
                dialog.cancel();
            }
        }
    }

}
