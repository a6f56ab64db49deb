package com.ixtebex.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixtebex.app.fragments.DetailPagerFragment;
import com.ixtebex.app.model.NewJobModel;

import java.util.ArrayList;

/**
 * One DetailPagerFragment per post. The adapter keeps the caller's list itself, so posts that
 * NewDetailActivity appends show up after notifyDataSetChanged. NewDetailActivity finds the current
 * page through instantiateItem, which returns the fragment already made for that position.
 */
public class ViewPagerAdapterForDetail extends FragmentStatePagerAdapter {

    private ArrayList<NewJobModel> newJobModels;

    public ViewPagerAdapterForDetail(FragmentManager fm, ArrayList<NewJobModel> newJobModels) {
        super(fm);
        this.newJobModels = newJobModels;
    }

    @Override
    public Fragment getItem(int position) {
        return DetailPagerFragment.newInstance(newJobModels.get(position));
    }

    @Override
    public int getCount() {
        return newJobModels == null ? 0 : newJobModels.size();
    }
}
