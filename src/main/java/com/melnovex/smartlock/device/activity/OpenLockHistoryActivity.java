/*
 * Shows the open-lock log of one device, with the device name, id and admin flag passed in as
 * extras. OpenLockHistoryAdapter receives the id, the SwipeRefreshLayout, the admin flag and the
 * no-record view, and performs the loading itself. This activity only triggers the load: once 500
 * ms after setup, and again on each pull to refresh.
 */
package com.melnovex.smartlock.device.activity;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.FastActivity;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.device.adapter.OpenLockHistoryAdapter;
import com.melnovex.smartlock.home.view.LockUtil;

/**
 * 开锁日志界面
 */
@ContentView(R.layout.act_open_lock_history)
public class OpenLockHistoryActivity extends FastActivity {
    public static final String ARG_STR_DEVICE_NAME = "deviceName";
    public static final String ARG_BOOL_ISADMIN = "isAdmin";
    public static final String ARG_STR_DEVICE_ID = "deviceId";
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.list)
    ListView mList;
    @Bind(R.id.refresh)
    SwipeRefreshLayout mRefresh;
    @Bind(R.id.deviceName)
    TextView mDeviceName;
    @LocalData(ARG_STR_DEVICE_NAME)
    String mDeviceNameStr;
    OpenLockHistoryAdapter mAdapter;
    @LocalData(ARG_BOOL_ISADMIN)
    boolean isAdmin;
    @LocalData(ARG_STR_DEVICE_ID)
    String mDeviceId;
    @Bind(R.id.device_noopenrecord)
    TextView device_noopenrecord;
    Context context;

    @Override
    protected void alreadyPrepared() {
        context = this;
        mDeviceName.setText(mDeviceNameStr);
        // The adapter is created before either refresh trigger is set up, so both calls to
        // requestOpenLockHistory find it assigned.
        mList.setAdapter(mAdapter = new OpenLockHistoryAdapter(this, mDeviceId, mRefresh, isAdmin, device_noopenrecord));
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mAdapter.requestOpenLockHistory();
            }
        });
        // The spinner shows at once, and the first request follows 500 ms later through the
        // layout's postDelayed.
        mRefresh.setRefreshing(true);
        mRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdapter.requestOpenLockHistory();
            }
        }, 500);
    }

    @Override
    public void startValid() {
        super.startValid();
        // Uses the context field assigned in alreadyPrepared.
        new LockUtil(context).jump();
    }
}
