/*
 * Lists the users bound to one device and lets admins unbind a user by tapping its row. setAdmin
 * and setDeviceId supply the state the clicks read. The admin flag decides at bind time whether a
 * row gets a listener, while the device id is read only when the unbind request is sent. A tap
 * shows a confirm dialog, the confirm sends UnbindUserDevice, and a server success removes that
 * user's row.
 */
package com.melnovex.smartlock.device.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.accloud.cloudservice.AC;
import com.fastlib.adapter.FastAdapterForRecycler;
import com.fastlib.app.FastDialog;
import com.fastlib.base.CommonViewHolder;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.bean.ResponseDeviceUser;

import java.util.Locale;

/**
 * 设备拥有用户显示列表
 */
public class DeviceUserAdapter extends FastAdapterForRecycler<ResponseDeviceUser> {
    private boolean isAdmin;
    /**
     * Stays 0 until setDeviceId is called; the value held at confirm time is what goes into the
     * request.
     */
    private int mDeviceId;

    public DeviceUserAdapter(Context context) {
        super(context, R.layout.item_device_user);
    }

    @Override
    public void binding(final int position, final ResponseDeviceUser data, CommonViewHolder holder) {
        // Compares each user's uid with the signed-in account id from AC.accountMgr() and appends
        // a suffix on that row only.
        holder.setText(R.id.name, data.nickname + (data.uid == AC.accountMgr().getUserId() ? "(本机)" : ""));
        holder.setText(R.id.addDate, String.format(Locale.getDefault(), "%s", data.bind_time));

        // Only admins get the row click that offers unbinding; other rows lose any earlier one.
        // setAdmin rebinds every row so a changed flag reaches rows already on screen.
        if (isAdmin) {
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mContext must be an AppCompatActivity, because its support fragment manager
                    // hosts the confirm dialog.
                    FastDialog.showMessageDialog("解绑此用户？", true).show(((AppCompatActivity) mContext).getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ACRequest.create("UnbindUserDevice").put("device_id", mDeviceId).put("unbind_user", data.uid).start(new ServerPayload<Response>() {
                                @Override
                                public void serverSuccess(Response<Response> response) {
                                    // Looked up now: an earlier removal may have moved this row.
                                    remove(getData().indexOf(data), true);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            holder.setOnClickListener(null);
        }
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
        notifyDataSetChanged();
    }

    /**
     * No rebind follows, because nothing drawn depends on the id.
     */
    public void setDeviceId(int deviceId) {
        mDeviceId = deviceId;
    }
}
