/*
 * Binds each device model into an item_model row: the name and description texts, plus the img URL
 * loaded into the cover image through Glide.
 */
package com.melnovex.smartlock.device.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fastlib.adapter.FastAdapter;
import com.fastlib.base.OldViewHolder;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.device.bean.ResponseModel;

/**
 * 设备型号列表适配器
 */
public class ModelAdapter extends FastAdapter<ResponseModel> {

    public ModelAdapter(Context context) {
        super(context, R.layout.item_model);
    }

    @Override
    public void binding(int position, ResponseModel data, OldViewHolder holder) {
        holder.setText(R.id.name, data.name);
        holder.setText(R.id.description, data.desc);
        Glide.with(mContext).load(data.img).into((ImageView) holder.getView(R.id.cover));
    }
}
