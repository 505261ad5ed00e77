/*
 * Second step of adding a Wi-Fi device: it starts network configuration with the password from the
 * previous screen and waits for the device to be bound. alreadyPrepared creates the activator and
 * hands it to detectDevice, whose success callback stores the ACDeviceBind and enables commit on
 * the UI thread. commit then forwards the device's physical id with the type, model and name to
 * AdaptDeviceActivity. onDestroy stops the configuration, and an EventAdaptDeviceSuccess closes
 * this screen once adaptation finishes.
 */
package com.melnovex.smartlock.device.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACDeviceActivator;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.device.bean.EventAdaptDeviceSuccess;
import com.melnovex.smartlock.home.view.LockUtil;

/**
 * 扫描设备
 */
@ContentView(R.layout.act_scan_wifi_device)
public class ScanDeviceActivity extends FastActivity {
    /**
     * Key for the Wi-Fi password extra that ScanDevicePrepareActivity.commit writes.
     */
    public static final String ARG_STR_PASSWORD = "password";

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.indicator)
    CheckBox mIndicator;
    @Bind(R.id.wifi_text)
    TextView wifi_text;
    @Bind(R.id.wifi_result)
    TextView wifi_result;
    @Bind(R.id.commit)
    Button mCommit;
    /**
     * Read with the literal keys "id" and "modelId", the same keys the previous screen writes.
     */
    @LocalData("id")
    int mTypeId;
    @LocalData("modelId")
    int mModelId;
    @LocalData(ScanDevicePrepareActivity.ARG_STR_DEVICE_NAME)
    String mDeviceName;
    @LocalData(ARG_STR_PASSWORD)
    String mPassword;
    /**
     * Set only in the success callback of detectDevice; commit reads its physical device id.
     */
    ACDeviceBind mDeviceBind;
    ACDeviceActivator deviceActivator;
    Context context;

    @Override
    protected void alreadyPrepared() {
        context = this;
        // Kept in a field so onDestroy stops the same activator that started the link.
        deviceActivator = AC.deviceActivator(1);

        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        detectDevice(deviceActivator);
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }




    /**
     * 检测智能设备连接到云端
     *
     * @param activator 设备激活器
     */
    private void detectDevice(ACDeviceActivator activator) {
        // The SSID comes from the activator, not from the name shown on the previous screen; both
        // callbacks post to the UI thread with runOnUiThread before touching any view.
        activator.startAbleLink(activator.getSSID(), mPassword, AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT, new PayloadCallback<ACDeviceBind>() {
            @Override
            public void success(ACDeviceBind deviceBind) {
                mDeviceBind = deviceBind;
                ScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wifi_result.setText("已完成网络配置！");
                        wifi_text.setText("WIFI配网成功");
                        mIndicator.setVisibility(View.VISIBLE);
                        mIndicator.setChecked(true);
                        // Enabling commit here is what lets the user move on to
                        // AdaptDeviceActivity with the stored bind.
                        mCommit.setEnabled(true);
                    }
                });
            }

            @Override
            public void error(ACException e) {
                // On failure only a toast is shown; commit is not touched and configuration is not
                // restarted.
                e.printStackTrace();
                ScanDeviceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        N.showLong(ScanDeviceActivity.this, "配网失败");
                    }
                });
            }
        });
    }

    @Bind(R.id.commit)
    private void commit() {
        Intent intent = new Intent(this, AdaptDeviceActivity.class);
        intent.putExtra("id", mTypeId);
        intent.putExtra("modelId", mModelId);
        intent.putExtra(ScanDevicePrepareActivity.ARG_STR_DEVICE_NAME, mDeviceName);
        // The physical device id is read from the bind stored by the success callback.
        intent.putExtra(AdaptDeviceActivity.ARG_STR_PY_ID, mDeviceBind.getPhysicalDeviceId());
        startActivity(intent);
    }

    @Event
    private void eAdaptDeviceSuccess(EventAdaptDeviceSuccess event) {
        // Posted when adaptation finishes, so this intermediate screen closes along with the rest
        // of the flow.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before alreadyPrepared created the
        // activator.
        if (deviceActivator != null)
            deviceActivator.stopAbleLink();
    }
}
