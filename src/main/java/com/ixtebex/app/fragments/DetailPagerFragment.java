/*
 * Shows one job post and its related posts inside NewDetailActivity's pager. onCreate recovers the
 * post from its arguments and prepares the database helper, device fields and HTTP client.
 * onCreateView fills the view at once, then, if the post has no content, tries the page table
 * before starting GetPost, and starts GetRelatedPosts unless related posts are already held. Both
 * tasks post a form through postForm off the main thread and touch the view in onPostExecute only
 * while the fragment is added and has a view. Recording as viewed waits until the page is current
 * and its content is there.
 */
package com.ixtebex.app.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.activities.HomeActivity;
import com.ixtebex.app.activities.NewDetailActivity;
import com.ixtebex.app.adapters.NewJobAlertAdapter;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.global.Constants;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;
import com.ixtebex.app.model.PageModel;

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

/**
 * One post of NewDetailActivity's pager. A post that arrives without its content (saved, recently
 * viewed, pushed and related posts carry only ids and titles) is read from the page table, or
 * fetched from getNewPost and then kept there for the rest of the visit.
 */
public class DetailPagerFragment extends Fragment {

    /**
     * Key under which newInstance stores the post, read back in onCreate when the fields are gone.
     */
    private static final String ARG_POST = "post";
    /**
     * Sizes stay between 12 and 30 sp in steps of 2: from 16, three increases give 22, and at 30 a
     * further increase leaves 30.
     */
    private static final int MIN_TEXT_SIZE = 12;
    private static final int MAX_TEXT_SIZE = 30;
    private static final int TEXT_SIZE_STEP = 2;
    /**
     * Content size in sp, shared by every page so a size picked on one post carries to the next.
     */
    private static int contentTextSize = 16;

    // NewDetailActivity reads these two, even before the fragment is attached.
    public String postid;
    /**
     * The object given to newInstance; readPost fills it in place, and showPost, shareJob and
     * recordAsViewed all read from it.
     */
    public NewJobModel paramDataModel;

    private OkHttpClient client;
    private DBHelper dbHelper;
    private String uuid, appVersion;
    private ImageView logo;
    private TextView title, postedOn, lastDate, content, relatedHeading;
    private ProgressBar progressBar;
    private LinearLayout relatedList;
    /**
     * Kept on the instance, so a view rebuilt by the pager shows these rows again without a new
     * request.
     */
    private ArrayList<NewJobModel> relatedPosts = new ArrayList<>();
    /**
     * Makes recordAsViewed act at most once per fragment instance.
     */
    private boolean recordedAsViewed = false;

    /**
     * Sets both the arguments, for a fragment the pager restores later, and the public fields,
     * which NewDetailActivity can read straight away.
     */
    public static DetailPagerFragment newInstance(NewJobModel newJobModel) {
        DetailPagerFragment fragment = new DetailPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_POST, newJobModel);
        fragment.setArguments(args);
        fragment.paramDataModel = newJobModel;
        fragment.postid = newJobModel.getPostId();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the pager restores comes back without its fields, only its arguments.
        if (paramDataModel == null && getArguments() != null) {
            paramDataModel = getArguments().getParcelable(ARG_POST);
        }
        // An empty model keeps every later call on paramDataModel from meeting null.
        if (paramDataModel == null) {
            paramDataModel = new NewJobModel();
        }
        postid = paramDataModel.getPostId();

        dbHelper = DBHelper.getInstance(getContext());
        // Read here on the main thread, so the background requests need no context. FormBody
        // takes no null values.
        uuid = Utility.getUuid(getContext());
        if (uuid == null) {
            uuid = "";
        }
        appVersion = Utility.getAppVersion(getContext());
        if (appVersion == null) {
            appVersion = "";
        }
        // 90 seconds to connect and to write and 180 to read, so a slow getNewPost can keep the
        // progress bar up that long before the error shows.
        client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_pager, container, false);
        logo = (ImageView) rootView.findViewById(R.id.detail_logo);
        title = (TextView) rootView.findViewById(R.id.detail_title);
        postedOn = (TextView) rootView.findViewById(R.id.detail_posted_on);
        lastDate = (TextView) rootView.findViewById(R.id.detail_last_date);
        content = (TextView) rootView.findViewById(R.id.detail_content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.detail_progress);
        relatedHeading = (TextView) rootView.findViewById(R.id.detail_related_heading);
        relatedList = (LinearLayout) rootView.findViewById(R.id.detail_related_list);

        // Makes links inside the HTML content tappable.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);

        // The page table is tried first, and the network only when it has no usable entry for this
        // id.
        if (!hasContent() && postid != null) {
            // A post opened earlier in this visit is already in the page table.
            String pageJson = dbHelper.getPageJsonByID(postid);
            if (pageJson == null || !readPost(pageJson)) {
                progressBar.setVisibility(View.VISIBLE);
                new GetPost().execute(Constants.SERVER_URL + "getNewPost");
            }
        }
        // Runs at once with what the post already holds, such as its title; GetPost calls showPost
        // again once the content arrives.
        showPost();

        // A non-empty list means the view is being rebuilt after an earlier load.
        if (!relatedPosts.isEmpty()) {
            showRelatedPosts();
        } else if (postid != null) {
            new GetRelatedPosts().execute(Constants.SERVER_URL + "getRelatedPost");
        }
        return rootView;
    }

    /**
     * The pager calls this with true when the page becomes the current one. Neighbouring pages
     * are made early, so the post is only recorded as viewed from here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null content view means onCreateView has not run yet; showPost then records the view
        // once the page is built.
        if (isVisibleToUser && content != null) {
            // The size may have been changed on another page since this one was made.
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
            recordAsViewed();
        }
    }

    /**
     * Changes the shared size and applies it to this page; the other pages pick it up when they
     * are built or become current.
     */
    public void increaseFont() {
        if (contentTextSize < MAX_TEXT_SIZE) {
            contentTextSize += TEXT_SIZE_STEP;
        }
        if (content != null) {
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        }
    }

    /**
     * Same as increaseFont but downwards, stopping at MIN_TEXT_SIZE.
     */
    public void decreaseFont() {
        if (contentTextSize > MIN_TEXT_SIZE) {
            contentTextSize -= TEXT_SIZE_STEP;
        }
        if (content != null) {
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        }
    }

    /**
     * Skipped when detached, since startActivity and getString need a host.
     */
    public void shareJob() {
        if (!isAdded()) {
            return;
        }
        String jobTitle = NewJobAlertAdapter.hasText(paramDataModel.getPostTitle()) ? paramDataModel.getPostTitle() : "";
        // Posts that came without a share URL fall back to the website.
        String shareUrl = NewJobAlertAdapter.hasText(paramDataModel.getShareUrl()) ? paramDataModel.getShareUrl() : Constants.WEBSITE_URL;

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, jobTitle);
        shareIntent.putExtra(Intent.EXTRA_TEXT, jobTitle + "\n\n" + shareUrl);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));
    }

    /**
     * Each optional field is hidden when it has no text, since NewJobAlertAdapter.hasText treats
     * blank and "null" as missing. The last date is shown as received, without the reformatting
     * the list rows apply.
     */
    private void showPost() {
        title.setText(NewJobAlertAdapter.hasText(paramDataModel.getPostTitle()) ? paramDataModel.getPostTitle() : "");

        String publishDate = paramDataModel.getPostPublishDate();
        if (NewJobAlertAdapter.hasText(publishDate)) {
            postedOn.setText(getString(R.string.posted_on) + publishDate);
            postedOn.setVisibility(View.VISIBLE);
        } else {
            postedOn.setVisibility(View.GONE);
        }

        String expireDate = paramDataModel.getPostExpireDate();
        if (NewJobAlertAdapter.hasText(expireDate)) {
            lastDate.setText(getString(R.string.last_date) + expireDate);
            lastDate.setVisibility(View.VISIBLE);
        } else {
            lastDate.setVisibility(View.GONE);
        }

        String iconUrl = paramDataModel.getPostIconUrl();
        if (NewJobAlertAdapter.hasText(iconUrl)) {
            logo.setVisibility(View.VISIBLE);
            MyApplication.imageLoader.displayImage(iconUrl, logo, MyApplication.options);
        } else {
            logo.setVisibility(View.GONE);
        }

        // Without content the text view is left alone, so the error text that GetPost may have set
        // stays.
        if (hasContent()) {
            content.setText(fromHtml(paramDataModel.getPostDescription()));
        }
        // Called here as well because this may be the moment the content arrived.
        recordAsViewed();
    }

    /**
     * Adds the post to recently viewed once, when it is the current page and its content is there,
     * so a post that came with only an id and a title is stored with the fields getNewPost filled.
     */
    private void recordAsViewed() {
        // All conditions must hold: not yet recorded, the current page, a database helper, an id
        // and content.
        if (recordedAsViewed || !getUserVisibleHint() || dbHelper == null || postid == null
                || !hasContent()) {
            return;
        }
        // Set before the lookup, so the database is checked only once per fragment.
        recordedAsViewed = true;
        // A post already in recently viewed is not inserted again.
        if (!dbHelper.ifRecentlyViewedJobExist(postid)) {
            dbHelper.insertRecentlyViewedJobs(paramDataModel);
        }
    }

    private boolean hasContent() {
        return NewJobAlertAdapter.hasText(paramDataModel.getPostDescription());
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        // API 24 added the flags parameter; FROM_HTML_MODE_LEGACY keeps the older parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Fills the post from a getNewPost response: the entry of "data" whose postid is this post's.
     * Returns false, leaving the post as it was, when there is no such entry.
     */
    private boolean readPost(String json) {
        try {
            // A missing "data" array or malformed JSON lands in the catch and gives false.
            JSONArray jsonArray = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject post = jsonArray.getJSONObject(i);
                // Entries are matched on postid; optString yields an empty string when the key is
                // absent, so such entries are skipped. postid must be non-null here, which the
                // callers ensure.
                if (!postid.equals(post.optString("postid"))) {
                    continue;
                }
                paramDataModel.setPostTitle(post.getString("jobTitle"));
                paramDataModel.setPostDescription(post.getString("jobContent"));
                // Optional fields keep their earlier values when the response lacks them.
                if (post.has("orgLogo"))
                    paramDataModel.setPostIconUrl(post.getString("orgLogo"));
                if (post.has("formattedDate"))
                    paramDataModel.setPostPublishDate(post.getString("formattedDate"));
                if (post.has("expiredDate"))
                    paramDataModel.setPostExpireDate(post.getString("expiredDate"));
                if (post.has("url"))
                    paramDataModel.setShareUrl(post.getString("url"));
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Blocking call for doInBackground. Returns the body of a successful response, else null.
     */
    private String postForm(String url, RequestBody body) {
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // The body is read before the status check, so it is consumed for every response.
            String result = response.body().string();

            // Logged for every response that arrives, failed ones included; a call that throws
            // logs nothing.
            if (HomeActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putInt(Constants.API_STATUS_CODE, response.code());
                bundle.putString(Constants.API_STATUS_MESSAGE, response.message());
                bundle.putString(Constants.API_NAME, Utility.getMethodNameFromUrl(url));
                HomeActivity.mFirebaseAnalytics.logEvent(Constants.API_HIT_EVENT, bundle);
            }

            if (response.isSuccessful()) {
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches the post's full content from getNewPost and shows it, or an error text on failure.
     */
    private class GetPost extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            RequestBody body = new FormBody.Builder()
                    .add("postid", postid)
                    .add("filter", "0")
                    .add("updateViewdate", "1")
                    .add("langId", Constants.LANG_ID)
                    .add("fetaureJobsOnly", "0")
                    .add("uuid", uuid)
                    .add("platform", Utility.getAndroidPlatform())
                    .add("appversion", appVersion)
                    .add("platformVersion", Utility.getAndroidVersion())
                    .add("model", Utility.getDeviceName())
                    .build();
            return postForm(params[0], body);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The raw response is stored under the post id even if the fragment has left, so the
            // next view of this post reads it from the page table.
            boolean found = result != null && readPost(result);
            if (found) {
                PageModel pageModel = new PageModel();
                pageModel.setPageId(postid);
                pageModel.setPageJson(result);
                dbHelper.insertPageJson(pageModel);
            }
            // After this point the view is touched, so a detached fragment or a destroyed view
            // stops here.
            if (!isAdded() || getView() == null) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            if (found) {
                showPost();
            } else {
                content.setText(getString(R.string.error));
            }
        }
    }

    /**
     * Fetches the first page of posts related to this one and shows them under the content.
     */
    private class GetRelatedPosts extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            RequestBody body = new FormBody.Builder()
                    .add("postid", postid)
                    .add("uuid", uuid)
                    // The first page is 0, as in NewDetailActivity, which asks for page N once it
                    // holds N pages.
                    .add("page", "0")
                    .add("pageSize", Constants.PAGE_SIZE)
                    .build();
            return postForm(params[0], body);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed request leaves any earlier related list as it was.
            if (result == null || !isAdded() || getView() == null) {
                return;
            }
            try {
                JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
                // Cleared before filling, so a repeated load does not duplicate rows.
                relatedPosts.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A malformed entry is skipped on its own.
                    try {
                        JSONObject post = jsonArray.getJSONObject(i);
                        NewJobModel newJobModel = new NewJobModel();
                        newJobModel.setPostId(post.getString("postid"));
                        newJobModel.setPostTitle(post.getString("jobTitle"));
                        newJobModel.setPostIconUrl(post.getString("orgLogo"));
                        if (post.has("qualification"))
                            newJobModel.setPostQualification(post.getString("qualification"));
                        if (post.has("location"))
                            newJobModel.setPostLocation(post.getString("location"));
                        // Posts older than two days show the formatted date instead of relative time
                        int seconds = Integer.parseInt(post.getString("seconds"));
                        if (seconds > 172800)
                            newJobModel.setPostPublishDate(post.getString("formattedDate"));
                        else
                            newJobModel.setPostPublishDate(Utility.secToTimeNew(seconds, getContext()));
                        // NewDetailActivity pages on with the total of the first item.
                        newJobModel.setPostTotalRows(post.getString("totalRows"));
                        newJobModel.setPostExpireDate(post.getString("expiredDate"));
                        relatedPosts.add(newJobModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also runs after a parse failure, which then hides the heading if no rows were read.
            showRelatedPosts();
        }
    }

    private void showRelatedPosts() {
        // Rows are rebuilt from scratch on each call, so a repeat call never duplicates them.
        relatedList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < relatedPosts.size(); i++) {
            // Captured for the listener, since the loop variable changes.
            final int position = i;
            NewJobModel relatedPost = relatedPosts.get(i);
            View row = inflater.inflate(R.layout.row_related_post, relatedList, false);
            ((TextView) row.findViewById(R.id.related_title)).setText(relatedPost.getPostTitle());
            TextView date = (TextView) row.findViewById(R.id.related_date);
            if (NewJobAlertAdapter.hasText(relatedPost.getPostPublishDate())) {
                date.setText(relatedPost.getPostPublishDate());
            } else {
                // Each row is freshly inflated, so the visible state needs no reset in the other
                // branch.
                date.setVisibility(View.GONE);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRelatedPost(position);
                }
            });
            // Added to a plain LinearLayout, so every related row is built at once, with no
            // recycling.
            relatedList.addView(row);
        }
        // The heading shows only when at least one related post was read.
        relatedHeading.setVisibility(relatedPosts.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the related list at the tapped post. NewDetailActivity loads further related pages with
     * this post's id (code 104).
     */
    private void openRelatedPost(int position) {
        // Offline, only a toast is shown and nothing opens.
        if (!Utility.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getActivity(), NewDetailActivity.class);
        intent.putExtra("launcher_activity", 104);
        // The id is this post's, not the tapped one, since it keys the related list being paged.
        intent.putExtra("postId", postid);
        // The whole related list is passed, so the detail screen can page through it from the
        // tapped position.
        intent.putParcelableArrayListExtra("list", relatedPosts);
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
