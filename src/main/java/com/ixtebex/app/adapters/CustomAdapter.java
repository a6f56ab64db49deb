package com.ixtebex.app.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtebex.app.R;
import com.ixtebex.app.model.RowModel;

import java.util.ArrayList;

/**
 * Horizontal row of page-number chips. The callers rebuild the list and call
 * notifyDataSetChanged; this adapter only draws each chip and marks the checked one.
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.PageViewHolder> {

    /**
     * Implemented by the pages and SearchResults; position is the chip's index in the list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    ArrayList<RowModel> pages;
    OnItemClickListener listener;

    public CustomAdapter(ArrayList<RowModel> pages, OnItemClickListener listener) {
        this.pages = pages;
        this.listener = listener;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_page_number, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        RowModel rowModel = pages.get(position);
        holder.pageNo.setText(rowModel.getPageNo());
        // checked is a boxed Boolean that may still be null; null counts as not checked.
        boolean checked = Boolean.TRUE.equals(rowModel.getChecked());
        // The background selector switches to the filled chip on the selected state.
        holder.pageNo.setSelected(checked);
        if (checked) {
            holder.pageNo.setTextColor(Color.WHITE);
        } else {
            holder.pageNo.setTextColor(Color.parseColor("#0a5161"));
        }
    }

    @Override
    public int getItemCount() {
        if (pages != null) {
            return pages.size();
        } else {
            return 0;
        }
    }

    class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView pageNo;

        PageViewHolder(View itemView) {
            super(itemView);
            pageNo = (TextView) itemView.findViewById(R.id.page_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is read at tap time, so it stays right after the list has been
            // rebuilt; NO_POSITION means the chip is being removed.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(v, position);
            }
        }
    }
}
