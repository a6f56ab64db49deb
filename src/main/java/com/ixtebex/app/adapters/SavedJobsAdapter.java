package com.ixtebex.app.adapters;

import android.content.Context;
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
import com.ixtebex.app.activities.SavedJobs;
import com.ixtebex.app.database.DBHelper;
import com.ixtebex.app.model.NewJobModel;

import java.util.ArrayList;

/**
 * Rows of saved jobs (SavedJobs) and of recently viewed jobs (RecentlyViewed). Row taps are
 * handled by those activities through the ListView's item click listener. While selected, which
 * SavedJobs turns on in its edit mode, each row shows a remove control.
 */
public class SavedJobsAdapter extends BaseAdapter {
    Context context;
    ArrayList<NewJobModel> newJobModels;
    LayoutInflater inflater;
    boolean selected = false;
    /**
     * Made on the first removal only: the recently viewed list never removes anything.
     */
    DBHelper dbHelper;

    public SavedJobsAdapter(Context context, ArrayList<NewJobModel> newJobModels) {
        this.context = context;
        this.newJobModels = newJobModels;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Shows (true) or hides (false) the remove control on every row. The caller notifies the
     * adapter afterwards.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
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
            convertView = inflater.inflate(R.layout.row_saved_job, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.saved_job_logo);
            holder.title = (TextView) convertView.findViewById(R.id.saved_job_title);
            holder.posted = (TextView) convertView.findViewById(R.id.saved_job_posted);
            holder.lastDate = (TextView) convertView.findViewById(R.id.saved_job_last_date);
            holder.remove = (ImageView) convertView.findViewById(R.id.saved_job_remove);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NewJobModel newJobModel = newJobModels.get(position);

        MyApplication.imageLoader.displayImage(newJobModel.getPostIconUrl(), holder.logo, MyApplication.options);
        holder.title.setText(NewJobAlertAdapter.hasText(newJobModel.getPostTitle()) ? newJobModel.getPostTitle() : "");

        // Saved and viewed rows keep the publish text as it was shown when the job was stored.
        String publishDate = newJobModel.getPostPublishDate();
        if (NewJobAlertAdapter.hasText(publishDate)) {
            holder.posted.setText(publishDate);
            holder.posted.setVisibility(View.VISIBLE);
        } else {
            holder.posted.setVisibility(View.GONE);
        }

        String expireDate = newJobModel.getPostExpireDate();
        if (NewJobAlertAdapter.hasText(expireDate)) {
            holder.lastDate.setText(context.getString(R.string.last_date)
                    + NewJobAlertAdapter.dateFormatter(expireDate, "dd MMM yyyy", "dd-MM-yyyy"));
            holder.lastDate.setVisibility(View.VISIBLE);
        } else {
            holder.lastDate.setVisibility(View.GONE);
        }

        if (selected) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeSavedJob(position);
                }
            });
        } else {
            holder.remove.setVisibility(View.GONE);
            holder.remove.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Deletes the saved job from the database and drops its row from the list. With the last one
     * gone, SavedJobs loads again, so its nothing-saved text takes the list's place.
     */
    void removeSavedJob(int position) {
        if (position < 0 || position >= newJobModels.size()) {
            return;
        }
        NewJobModel newJobModel = newJobModels.get(position);
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
        }
        dbHelper.removeSavedJobs(newJobModel.getPostId());
        newJobModels.remove(position);
        notifyDataSetChanged();
        if (newJobModels.isEmpty() && context instanceof SavedJobs) {
            ((SavedJobs) context).load();
        }

        Toast toast = Toast.makeText(context, context.getString(R.string.job_removed_successfully), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    static class ViewHolder {
        ImageView logo, remove;
        TextView title, posted, lastDate;
    }
}
