// Stands in for the unserved com.fastlib library: a ListView adapter that inflates one item layout per row.
package com.fastlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fastlib.base.OldViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class FastAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private final int mItemLayoutId;
    private List<T> mData = new ArrayList<>();

    public FastAdapter(Context context, int itemLayoutId) {
        mContext = context;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void binding(int position, T data, OldViewHolder holder);

    /**
     * Replaces all rows; null means none
     */
    public void setData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            new OldViewHolder(convertView = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false));
        binding(position, getItem(position), (OldViewHolder) convertView.getTag());
        return convertView;
    }
}
