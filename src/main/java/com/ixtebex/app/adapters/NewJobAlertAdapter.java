package com.ixtebex.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.activities.NewDetailActivity;
import com.ixtebex.app.activities.SearchResults;
import com.ixtebex.app.global.Utility;
import com.ixtebex.app.model.NewJobModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * List adapter for job posts, used by the five home pages and by SearchResults. A tap on a row
 * opens NewDetailActivity with the whole list, so the detail screen can page through it and load
 * more in the same way the list was loaded.
 */
public class NewJobAlertAdapter extends BaseAdapter {
    /**
     * Launcher codes read by NewDetailActivity: 101 pages by label, 102 pages by search keyword.
     */
    private static final int LAUNCHER_LABEL = 101;
    private static final int LAUNCHER_SEARCH = 102;
    /**
     * Posts older than two days show their formatted date instead of a relative time, as the
     * detail screen does.
     */
    private static final int RELATIVE_TIME_LIMIT_SECONDS = 172800;

    Context context;
    ArrayList<NewJobModel> newJobModels;
    LayoutInflater inflater;

    boolean isSearch;
    String keyword;
    String labelId, archive, sortByExpiryDate, filterLabels;
    /**
     * Compare date of the newest post the page already knew about, in millis. 0 means unknown, and
     * then no row is marked as new.
     */
    long lastCompareMillis;

    /**
     * Used by the pages. The values are captured here, so a later change on the page needs a new
     * adapter to reach the detail screen.
     *
     * @param parameters {page name, last compare date, label id, archive, sortByExpiryDate,
     *                   filterLabels}; the page name is not used here.
     */
    public NewJobAlertAdapter(Context context, ArrayList<NewJobModel> newJobModels, String[] parameters) {
        this.context = context;
        this.newJobModels = newJobModels;
        this.inflater = LayoutInflater.from(context);
        this.isSearch = false;
        this.lastCompareMillis = toMillis(parameters[1]);
        this.labelId = parameters[2];
        this.archive = parameters[3];
        this.sortByExpiryDate = parameters[4];
        this.filterLabels = parameters[5];
    }

    /**
     * Used by SearchResults. isSearch true makes a tap open the detail screen in search mode with
     * this keyword and the category selected on the search screen.
     */
    public NewJobAlertAdapter(Context context, ArrayList<NewJobModel> newJobModels, String keyword, boolean isSearch) {
        this.context = context;
        this.newJobModels = newJobModels;
        this.inflater = LayoutInflater.from(context);
        this.keyword = keyword;
        this.isSearch = isSearch;
        this.lastCompareMillis = 0;
    }

    @Override
    public int getCount() {
        if (newJobModels != null) {
            return newJobModels.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return newJobModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_new_job_alert, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.job_logo);
            holder.title = (TextView) convertView.findViewById(R.id.job_title);
            holder.posted = (TextView) convertView.findViewById(R.id.job_posted);
            holder.newMark = (TextView) convertView.findViewById(R.id.job_new);
            holder.lastDate = (TextView) convertView.findViewById(R.id.job_last_date);
            holder.expired = (TextView) convertView.findViewById(R.id.job_expired);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewJobModel newJobModel = newJobModels.get(position);

        MyApplication.imageLoader.displayImage(newJobModel.getPostIconUrl(), holder.logo, MyApplication.options);
        holder.title.setText(hasText(newJobModel.getPostTitle()) ? newJobModel.getPostTitle() : "");

        String posted = postedText(newJobModel);
        if (posted != null) {
            holder.posted.setText(posted);
            holder.posted.setVisibility(View.VISIBLE);
        } else {
            holder.posted.setVisibility(View.GONE);
        }

        String expireDate = newJobModel.getPostExpireDate();
        if (hasText(expireDate)) {
            holder.lastDate.setText(context.getString(R.string.last_date) + dateFormatter(expireDate, "dd MMM yyyy", "dd-MM-yyyy"));
            holder.lastDate.setVisibility(View.VISIBLE);
        } else {
            holder.lastDate.setVisibility(View.GONE);
        }

        holder.expired.setVisibility(isExpired(newJobModel) ? View.VISIBLE : View.GONE);
        holder.newMark.setVisibility(isNewPost(newJobModel) ? View.VISIBLE : View.GONE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(position);
            }
        });
        return convertView;
    }

    /**
     * Opens the detail screen on this position. When offline, a centred toast is shown and nothing
     * opens.
     */
    void openDetail(int position) {
        if (!Utility.isNetworkAvailable(context)) {
            Toast toast = Toast.makeText(context, context.getString(R.string.no_internet), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        Intent intent = new Intent(context, NewDetailActivity.class);
        intent.putParcelableArrayListExtra("list", newJobModels);
        intent.putExtra("position", position);
        if (isSearch) {
            intent.putExtra("launcher_activity", LAUNCHER_SEARCH);
            intent.putExtra("keyword", keyword);
            // NewDetailActivity switches on this String, so it must not be null; String.valueOf
            // turns a missing selection into "null", which it maps to no label.
            intent.putExtra("labels", String.valueOf(SearchResults.selected));
        } else {
            intent.putExtra("launcher_activity", LAUNCHER_LABEL);
            intent.putExtra("label_id", labelId);
            intent.putExtra("archive", archive);
            intent.putExtra("sortByExpiry", sortByExpiryDate);
            intent.putExtra("filterLabels", filterLabels);
        }
        // Only an Activity can start another activity without a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A relative time such as "5 mins ago" for posts up to two days old, otherwise the server's
     * formatted publish date. Null when neither is known.
     */
    String postedText(NewJobModel newJobModel) {
        String seconds = newJobModel.getPostPublishSeconds();
        if (hasText(seconds)) {
            try {
                int sec = Integer.parseInt(seconds.trim());
                if (sec <= RELATIVE_TIME_LIMIT_SECONDS) {
                    return Utility.secToTimeNew(sec, context);
                }
            } catch (NumberFormatException e) {
                // Not a whole number of seconds: fall back to the formatted date below.
            }
        }
        String publishDate = newJobModel.getPostPublishDate();
        if (hasText(publishDate)) {
            return context.getString(R.string.posted_on) + publishDate;
        }
        return null;
    }

    /**
     * The server sends isExpired as a flag; "1" and "true" both count as expired.
     */
    boolean isExpired(NewJobModel newJobModel) {
        String isExpired = newJobModel.getPostIsExpired();
        return isExpired != null && (isExpired.trim().equals("1") || isExpired.trim().equalsIgnoreCase("true"));
    }

    /**
     * New means published after the newest post the page had before this load.
     */
    boolean isNewPost(NewJobModel newJobModel) {
        if (lastCompareMillis == 0) {
            return false;
        }
        long postMillis = toMillis(newJobModel.getCompareDate());
        return postMillis > lastCompareMillis;
    }

    /**
     * Millis of a compare date, or 0 when it is missing or cannot be parsed.
     */
    static long toMillis(String compareDate) {
        if (!hasText(compareDate)) {
            return 0;
        }
        return Utility.convertStringDateToMillis(compareDate.trim());
    }

    /**
     * Null, blank and the literal text "null" count as no value. Shared with SavedJobsAdapter and DetailPagerFragment.
     */
    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty() && !value.trim().equalsIgnoreCase("null");
    }

    /**
     * Output format comes before input format, as in the home banner; shared with SavedJobsAdapter. Parsing is strict, so text in another format (or
     * any parse failure) is returned unchanged instead of being read as a wrong date.
     */
    static String dateFormatter(String inputDate, String outputFormat, String inputFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
        sdf.setLenient(false);
        try {
            Date d = sdf.parse(inputDate);
            sdf.applyPattern(outputFormat);
            return sdf.format(d);
        } catch (Exception e) {
            return inputDate;
        }
    }

    static class ViewHolder {
        ImageView logo;
        TextView title, posted, newMark, lastDate, expired;
    }
}
