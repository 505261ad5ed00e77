// Stands in for the unserved com.fastlib library: a RecyclerView adapter that inflates one item layout per row.
package com.fastlib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.fastlib.base.CommonViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class FastAdapterForRecycler<T> extends RecyclerView.Adapter<CommonViewHolder> {
    protected Context mContext;
    private final int mItemLayoutId;
    private List<T> mData = new ArrayList<>();

    public FastAdapterForRecycler(Context context, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void binding(int position, T data, CommonViewHolder holder);

    /**
     * Replaces all rows; null means none
     */
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Removes a row; with notify the list is redrawn, so every row is bound again with its new position
     */
    public void remove(int position, boolean notify) {
        mData.remove(position);
        if (notify)
            notifyDataSetChanged();
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        binding(position, mData.get(position), holder);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
