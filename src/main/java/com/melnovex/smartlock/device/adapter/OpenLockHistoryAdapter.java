/*
 * Loads and shows one device's open-lock records and lets admins rename the user behind a record.
 * The constructor stores its arguments and then at once calls requestOpenLockHistory. That method
 * fetches OpenList for the device id, replaces the data, stops the refresh spinner and toggles the
 * empty-state text. binding colours each row by utype_show and shows a rename button only to
 * admins on records that are not special.
 */
package com.melnovex.smartlock.device.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.accloud.service.ACException;
import com.fastlib.adapter.FastAdapter;
import com.fastlib.base.OldViewHolder;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.EditUsernameDialog;
import com.melnovex.smartlock.device.bean.ResponseOpenLockHistory;

import java.util.List;
import java.util.Locale;

/**
 * 开锁记录适配器
 */
public class OpenLockHistoryAdapter extends FastAdapter<ResponseOpenLockHistory> {
    private String mDeviceId;
    private boolean isAdmin;
    /**
     * This class only ever turns its spinner off, on success and on error.
     */
    private SwipeRefreshLayout mRefresh;
    TextView device_noopenrecord;

    /**
     * The refresh view and device_noopenrecord are used by the request started here, so both must
     * be non-null when the adapter is built.
     */
    public OpenLockHistoryAdapter(Context context, String deviceId, SwipeRefreshLayout refresh, boolean admin, TextView device_noopenrecord) {
        super(context, R.layout.item_open_lock_history);
        mDeviceId = deviceId;
        mRefresh = refresh;
        isAdmin = admin;
        this.device_noopenrecord = device_noopenrecord;
        requestOpenLockHistory();
    }

    @Override
    public void binding(int position, final ResponseOpenLockHistory data, OldViewHolder holder) {
        TextView uname = (TextView) holder.getView(R.id.name);
        TextView modename = (TextView) holder.getView(R.id.openLockType);
        TextView opentime = (TextView) holder.getView(R.id.time);
        holder.setText(R.id.name, data.user_name);
        holder.setText(R.id.openLockType, String.format(Locale.getDefault(), "(%s)", data.mode_name));
        holder.setText(R.id.time, data.open_time);

        // utype_show picks one colour for all three texts: 0 is the default text colour, 1 the
        // primary colour and 2 the alarm colour. Any other value only prints a line to standard
        // output and sets no colour.
        switch (data.utype_show) {
            case 0:
                uname.setTextColor(mContext.getResources().getColor(R.color.defaultText));
                modename.setTextColor(mContext.getResources().getColor(R.color.defaultText));
                opentime.setTextColor(mContext.getResources().getColor(R.color.defaultText));
                break;
            case 1:
                uname.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                modename.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                opentime.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
                break;
            case 2:
                uname.setTextColor(mContext.getResources().getColor(R.color.alarm));
                modename.setTextColor(mContext.getResources().getColor(R.color.alarm));
                opentime.setTextColor(mContext.getResources().getColor(R.color.alarm));
                break;
            default:
                System.out.println("一个不存在的颜色类型");
                break;
        }

        holder.setOnClickListener(R.id.changeUsername, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAdmin) {
                    EditUsernameDialog dialog = new EditUsernameDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt(EditUsernameDialog.ARG_INT_DEVICE_ID, data.device_id);
                    bundle.putInt(EditUsernameDialog.ARG_INT_USER_CODE, data.user_code);
                    bundle.putInt(EditUsernameDialog.ARG_INT_USER_TYPE_ID, data.utype_id);
                    dialog.setArguments(bundle);
                    dialog.setCallback(new EditUsernameDialog.OnNameChangedCallback() {
                        @Override
                        public void callback(String userName) {
                            // After a rename the whole list is fetched from the server again,
                            // rather than this row being patched.
                            requestOpenLockHistory();
                        }
                    });
                    dialog.show(((AppCompatActivity)mContext).getSupportFragmentManager(), "editUserName");
                }
            }
        });

        // The button shows only when the adapter is in admin mode and the record is not special;
        // GONE also removes its space.
        holder.setVisibility(R.id.changeUsername, isAdmin && !data.special ? View.VISIBLE : View.GONE);
    }

    public void requestOpenLockHistory() {
        ACRequest.create("OpenList").put("device_id", mDeviceId).start(new ServerPayload<List<ResponseOpenLockHistory>>() {
            @Override
            public void serverSuccess(Response<List<ResponseOpenLockHistory>> response) {
                mRefresh.setRefreshing(false);
                setData(response.payload);
                // The empty-state text is shown exactly when the payload has no records; the
                // spinner stops before the data is replaced.
                if (response.payload.size() == 0) device_noopenrecord.setVisibility(View.VISIBLE);
                else device_noopenrecord.setVisibility(View.GONE);
            }

            @Override
            public void error(ACException e) {
                // On failure the data and the empty-state text stay as they were; only the spinner
                // stops, after the base handling.
                super.error(e);
                mRefresh.setRefreshing(false);
            }
        });
    }
}
