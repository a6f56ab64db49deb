package com.ixtebex.app.adapters;

import android.content.Context;

import com.ixtebex.app.model.MoreAppModel;

import java.util.ArrayList;

/**
 * Rows of the follow-us list: logo, name, followers text and second text, in the more-apps row.
 * FollowUsOn keeps the followers text in downloads and the second text in rating, and the page
 * link in storelink, so a tap opens the page in WebViewActivity.
 */
public class FollowUsAdapter extends MoreAppsAdapter {

    public FollowUsAdapter(Context context, ArrayList<MoreAppModel> moreAppModels) {
        super(context, moreAppModels);
    }
}
