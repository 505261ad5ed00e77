/*
 * Binds each device type into an item_device_type row, setting its name text and loading its img
 * URL into the cover image with Glide; rows get no click handling here.
 */
package com.melnovex.smartlock.device.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fastlib.adapter.FastAdapter;
import com.fastlib.base.OldViewHolder;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.device.bean.ResponseDeviceType;

/**
 * 设备类型列表适配器
 */
public class DeviceTypeAdapter extends FastAdapter<ResponseDeviceType> {

    public DeviceTypeAdapter(Context context) {
        super(context, R.layout.item_device_type);
    }

    @Override
    public void binding(int position, ResponseDeviceType data, OldViewHolder holder) {
        holder.setText(R.id.name, data.name);
        Glide.with(mContext).load(data.img).into((ImageView) holder.getView(R.id.cover));
    }
}
