package com.melnovex.smartlock.home.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.app.EventObserver;
import com.fastlib.app.FastFragment;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.EventMainDrawerStatusChange;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.activity.ChoiceDeviceTypeActivity;
import com.melnovex.smartlock.device.adapter.DeviceAdapter;
import com.melnovex.smartlock.device.bean.EventAdaptDeviceSuccess;
import com.melnovex.smartlock.device.bean.EventRefresh;
import com.melnovex.smartlock.device.bean.ResponseDevice;
import com.melnovex.smartlock.device.bean.ResponseUnreadCount;

import java.util.List;

/**
 * 设备列表
 */
@ContentView(R.layout.frag_main)
public class MainFragment extends FastFragment {
    public static final int REQ_DEVICE_DETAIL = 1;
    public static final int REQ_OPEN_LOCK_HISTORY = 2;
    public static final int REQ_ALARM_HISTORY = 3;
    public static final int REFRESH_INTERVAL_SECOND = 60 * 5;   //轮询时间

    @Bind(R.id.list)
    RecyclerView mList;
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.refresh)
    SwipeRefreshLayout mRefresh;
    DeviceAdapter mAdapter;
    boolean isCycling;  //未读轮询已启动

    @Override
    protected void alreadyPrepared() {
        mList.setAdapter(mAdapter = new DeviceAdapter(getContext(), this));
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventObserver.getInstance().sendEvent(getContext(), new EventMainDrawerStatusChange(true));
            }
        });
        mTitleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ChoiceDeviceTypeActivity.class);
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestDeviceList();
            }
        });
        requestDeviceList();    //首次刷新
    }

    /**
     * 请求未读条目轮询循环
     */
    private void startCycleRefreshUnread() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isDetached())
                        return;
                    Thread.sleep(1000 * REFRESH_INTERVAL_SECOND);
                    requestUnread();
                    startCycleRefreshUnread();   //递归保持订阅
                } catch (InterruptedException e) {
                }
            }
        });
    }

    /**
     * 请求设备列表
     */
    private void requestDeviceList() {
        ACRequest.create("DeviceList")
                .start(new ServerPayload<List<ResponseDevice>>() {
                    @Override
                    public void serverSuccess(Response<List<ResponseDevice>> response) {
                        mRefresh.setRefreshing(false);
                        mAdapter.setData(response.payload);
                        //处理未读信息
                        if (response.payload != null && !response.payload.isEmpty() && !isCycling) {
                            isCycling = true;
                            startCycleRefreshUnread();
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        super.error(e);
                        mRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * 获取未读信息
     */
    private void requestUnread() {
        ACRequest.create("GetUnread").start(new ServerPayload<List<ResponseUnreadCount>>() {
            @Override
            public void serverSuccess(Response<List<ResponseUnreadCount>> response) {
                if (response.payload == null || response.payload.isEmpty())
                    return;
                for (ResponseUnreadCount unread : response.payload) {
                    ResponseDevice device = mAdapter.getDeviceById(unread.device_id);
                    if (device != null) {
                        device.open_unread = unread.open_unread;
                        device.warn_unread = unread.warn_unread;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(ACException e) {
                e.printStackTrace();
            }
        });
    }

    @Event
    private void eRefresh(EventRefresh e) {
        requestDeviceList();
    }

    @Event
    private void eAdaptDeviceSuccess(EventAdaptDeviceSuccess e) {
        requestDeviceList();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //设备列表返回
        if (requestCode == REQ_DEVICE_DETAIL && resultCode == Activity.RESULT_OK) {
            mRefresh.setRefreshing(true);
            requestDeviceList();
        }
        else if(requestCode==REQ_OPEN_LOCK_HISTORY||requestCode==REQ_ALARM_HISTORY){
            mRefresh.setRefreshing(true);
            requestDeviceList();
        }
    }
}
