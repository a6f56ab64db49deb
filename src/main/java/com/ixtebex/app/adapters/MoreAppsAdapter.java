/*
 * Binds MoreAppModel entries into rows inflated from one layout, keeping the four child views in a
 * ViewHolder set as the row's tag so that a recycled row skips the view lookups. Each bind loads
 * the icon through the image loader and options held on MyApplication, fills the three texts, and
 * sets a new click listener that starts WebViewActivity with the entry's store link under
 * "app_url". FollowUsAdapter reuses all of this unchanged.
 */
package com.ixtebex.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtebex.app.MyApplication;
import com.ixtebex.app.R;
import com.ixtebex.app.activities.WebViewActivity;
import com.ixtebex.app.model.MoreAppModel;

import java.util.ArrayList;

/**
 * Rows of the more-apps list: icon, name, downloads and rating. A tap opens the store link in
 * WebViewActivity.
 */
public class MoreAppsAdapter extends BaseAdapter {
    Context context;
    ArrayList<MoreAppModel> moreAppModels;
    LayoutInflater inflater;

    public MoreAppsAdapter(Context context, ArrayList<MoreAppModel> moreAppModels) {
        this.context = context;
        this.moreAppModels = moreAppModels;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        if (moreAppModels != null) {
            return moreAppModels.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return moreAppModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free to recycle, so a new one is inflated and its
        // holder made once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_more_app, parent, false);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(R.id.app_logo);
            holder.name = (TextView) convertView.findViewById(R.id.app_name);
            holder.firstText = (TextView) convertView.findViewById(R.id.app_first_text);
            holder.secondText = (TextView) convertView.findViewById(R.id.app_second_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final because the click listener below captures it.
        final MoreAppModel moreAppModel = moreAppModels.get(position);
        MyApplication.imageLoader.displayImage(moreAppModel.getIconlink(), holder.logo, MyApplication.options);
        holder.name.setText(moreAppModel.getName());
        holder.firstText.setText(moreAppModel.getDownloads());
        holder.secondText.setText(moreAppModel.getRating());

        // The listener is replaced on every bind, so a recycled row opens the entry it now shows
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("app_url", moreAppModel.getStorelink());
                // The adapter is given a base context, not an Activity, so a new task is needed.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView logo;
        /**
         * firstText and secondText show downloads and rating, or the follower texts in
         * FollowUsAdapter.
         */
        TextView name, firstText, secondText;
    }
}
