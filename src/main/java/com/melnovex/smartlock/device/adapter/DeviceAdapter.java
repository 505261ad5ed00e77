/*
 * Fills the main screen's device list and routes taps to the device screens. binding writes the
 * name, type, model, cover image and capped unread counts into each row. It then wires three click
 * targets that open the detail, open-lock history and alarm history screens through the host
 * fragment, each with its MainFragment request code. setData also keeps an id-indexed copy of the
 * list, so getDeviceById can find a device without scanning rows.
 */
package com.melnovex.smartlock.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fastlib.adapter.FastAdapterForRecycler;
import com.fastlib.base.CommonViewHolder;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.activity.AlarmHistoryActivity;
import com.melnovex.smartlock.device.activity.DeviceDetailActivity;
import com.melnovex.smartlock.device.activity.OpenLockHistoryActivity;
import com.melnovex.smartlock.device.bean.ResponseDevice;
import com.melnovex.smartlock.device.bean.ResponseDeviceDetail;
import com.melnovex.smartlock.home.fragment.MainFragment;

import java.util.List;

/**
 * 主设备列表界面的设备列表适配器
 */
public class DeviceAdapter extends FastAdapterForRecycler<ResponseDevice> {
    /**
     * Host fragment: every screen launch goes through it, never through mContext.
     */
    private Fragment mFragment;

    /**
     * Filled only by setData and keyed by device_id; if two devices share an id, the later one in
     * the list wins.
     */
    private SparseArray<ResponseDevice> mMap = new SparseArray<>();

    public DeviceAdapter(final Context context, Fragment fragment) {
        super(context, R.layout.item_main);
        mFragment = fragment;
    }

    @Override
    public void binding(int position, final ResponseDevice data, CommonViewHolder holder) {
        // The cap is written into the bean itself, so the stored count changes too; for example,
        // 150 becomes 99.
        if (data.open_unread > 99) {
            data.open_unread = 99;
        }
        if (data.warn_unread > 99) {
            data.warn_unread = 99;
        }
        holder.setText(R.id.name, data.device_nickname);
        holder.setText(R.id.type, data.type_name);
        holder.setText(R.id.typeDetail, data.model_name);
        // Any count of 10 or more shows "10+", so the 99 cap never shows as digits; 7 shows "7",
        // and 0 shows "0" with its badge hidden further down.
        if (data.open_unread >= 10){
            holder.setText(R.id.openLockHistoryCount, "10+");
        } else {
            holder.setText(R.id.openLockHistoryCount, Integer.toString(data.open_unread));
        }
        if (data.warn_unread >= 10){
            holder.setText(R.id.alarmHistoryCount, "10+");
        } else {
            holder.setText(R.id.alarmHistoryCount, Integer.toString(data.warn_unread));
        }
        Glide.with(mContext).load(data.model_img).into((ImageView) holder.getView(R.id.cover));

        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen needs the full device data, so the tap first calls the
                // server's UserDeviceInfo for this device_id. Only a result equal to
                // STATUS_SUCCESS opens the screen, with the payload as an extra; any other result
                // makes the tap do nothing.
                ACRequest.create("UserDeviceInfo").put("device_id", data.device_id).start(new ServerPayload<ResponseDeviceDetail>() {
                    @Override
                    public void serverSuccess(Response<ResponseDeviceDetail> response) {
                        if(Response.STATUS_SUCCESS.equals(response.result)){
                            Intent i = new Intent(mContext, DeviceDetailActivity.class);
                            i.putExtra(DeviceDetailActivity.ARG_SER_DEVICE_DETAIL, response.payload);
                            // Started through the fragment so its onActivityResult gets the request
                            // code, as the open-lock and alarm history screens are.
                            mFragment.startActivityForResult(i, MainFragment.REQ_DEVICE_DETAIL);
                        }
                    }
                });
            }
        });

        holder.setOnClickListener(R.id.openLockHistory, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OpenLockHistoryActivity.class);
                // Only the admin user type is passed on as the admin flag.
                intent.putExtra(OpenLockHistoryActivity.ARG_BOOL_ISADMIN, data.user_type == ResponseDevice.USER_TYPE_ADMIN);
                // The int id is sent as a string to match the ARG_STR key.
                intent.putExtra(OpenLockHistoryActivity.ARG_STR_DEVICE_ID, String.valueOf(data.device_id));
                intent.putExtra(OpenLockHistoryActivity.ARG_STR_DEVICE_NAME, data.device_nickname);
                mFragment.startActivityForResult(intent, MainFragment.REQ_OPEN_LOCK_HISTORY);
            }
        });

        holder.setOnClickListener(R.id.alarmHistory, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AlarmHistoryActivity.class);
                intent.putExtra(AlarmHistoryActivity.ARG_STR_DEVICE_ID, String.valueOf(data.device_id));
                intent.putExtra(AlarmHistoryActivity.ARG_STR_DEVICE_NAME, data.device_nickname);
                mFragment.startActivityForResult(intent, MainFragment.REQ_ALARM_HISTORY);
            }
        });

        // INVISIBLE rather than GONE keeps the badge's space in the row when there is nothing
        // unread.
        holder.setVisibility(R.id.openLockHistoryCountLayout, data.open_unread > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.setVisibility(R.id.alarmHistoryCountLayout, data.warn_unread > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setData(List<ResponseDevice> data) {
        // Every device of the list is kept by id, also the rows not yet bound.
        mMap.clear();
        if (data != null)
            for (ResponseDevice device : data)
                mMap.put(device.device_id, device);
        super.setData(data);
    }

    /**
     * Returns the device with this id from the last setData list, or null when the id is absent or
     * setData has not been called.
     */
    public ResponseDevice getDeviceById(int id){
        return mMap.get(id);
    }
}
