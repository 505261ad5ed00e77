/*
 * Lists the alarm records of one device. alreadyPrepared shows the device name, attaches an
 * AlarmHistoryAdapter, turns the refresh indicator on and runs requestAlarmList half a second
 * later; pulling down runs it again. Each successful reply goes to the adapter, toggles the
 * no-record text and stops the indicator. A failed request only stops the indicator.
 */
package com.melnovex.smartlock.device.activity;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.FastActivity;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.adapter.AlarmHistoryAdapter;
import com.melnovex.smartlock.device.bean.ResponseAlarmHistory;
import com.melnovex.smartlock.home.view.LockUtil;

import java.util.List;

/**
 * 报警记录查询
 * <p>
 * 通过"WarnList"请求查询报警记录,参数名为"device_id",值为设备id
 */
@ContentView(R.layout.act_alarm_history)
public class AlarmHistoryActivity extends FastActivity {

    /**
     * Extras put under these keys fill mDeviceId and mDeviceNameStr.
     */
    public static final String ARG_STR_DEVICE_ID = "deviceId";
    public static final String ARG_STR_DEVICE_NAME = "deviceName";

    Context context;

    AlarmHistoryAdapter mAdapter;

    @LocalData(ARG_STR_DEVICE_ID)
    String mDeviceId;

    @LocalData(ARG_STR_DEVICE_NAME)
    String mDeviceNameStr;

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.deviceName)
    TextView mDeviceName;
    @Bind(R.id.refresh)
    SwipeRefreshLayout mRefresh;
    @Bind(R.id.list)
    ListView mList;
    @Bind(R.id.device_noalarmrecord)
    TextView device_noalarmrecord;

    @Override
    protected void alreadyPrepared() {
        context = this;
        mDeviceName.setText(mDeviceNameStr);
        // The adapter is kept in mAdapter because requestAlarmList later hands it each payload.
        mList.setAdapter(mAdapter = new AlarmHistoryAdapter(this));

        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestAlarmList();
            }
        });

        // The indicator is switched on by hand because setRefreshing does not call the refresh
        // listener, so the first load is started separately below.
        mRefresh.setRefreshing(true);
        // Posting through the view runs the first request on the main thread 500 ms later.
        mRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAlarmList();
            }
        }, 500);
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    private void requestAlarmList() {
        ACRequest.create("WarnList")
                .put("device_id", mDeviceId)
                .start(new ServerPayload<List<ResponseAlarmHistory>>() {
                    @Override
                    public void serverSuccess(Response<List<ResponseAlarmHistory>> json) {
                        mAdapter.setData(json.payload);
                        // An empty payload shows the device_noalarmrecord text, and any other size
                        // hides it again, so a later non-empty refresh clears the message.
                        if (json.payload.size() == 0) {
                            device_noalarmrecord.setVisibility(View.VISIBLE);
                        } else {
                            device_noalarmrecord.setVisibility(View.GONE);
                        }
                        mRefresh.setRefreshing(false);
                    }

                    @Override
                    public void error(ACException exception) {
                        super.error(exception);
                        // Only the indicator is reset on error; the adapter is not touched, so the
                        // list keeps what it showed before.
                        mRefresh.setRefreshing(false);
                    }
                });
    }
}
