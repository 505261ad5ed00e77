/*
 * Starting point for adding a device, with two routes. Tapping a type from the TypeList reply
 * opens ChoiceDeviceModelActivity with that type id. The scan button asks for the camera
 * permission and opens CaptureActivity for a result. On RESULT_OK the returned "code" extra goes
 * to AdaptDeviceActivity as a share code, which makes it send BindDevice when the code is
 * non-empty. Like the model picker, this screen finishes when EventAdaptDeviceSuccess arrives.
 */
package com.melnovex.smartlock.device.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.adapter.DeviceTypeAdapter;
import com.melnovex.smartlock.device.bean.EventAdaptDeviceSuccess;
import com.melnovex.smartlock.device.bean.ResponseDeviceType;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.zxing.activity.CaptureActivity;

import java.util.List;

/**
 * 选择设备类型
 */
@ContentView(R.layout.act_add_device)
public class ChoiceDeviceTypeActivity extends FastActivity {

    /**
     * onActivityResult acts only on this request code; other results go to the superclass alone.
     */
    public static final int REQ_SCAN_QR = 1;//扫码的请求码

    Context context;

    DeviceTypeAdapter mAdapter;

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.list)
    ListView mList;

    @Override
    protected void alreadyPrepared() {
        mList.setAdapter(mAdapter = new DeviceTypeAdapter(this));
        context = this;
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ChoiceDeviceTypeActivity.this, ChoiceDeviceModelActivity.class);
                intent.putExtra(ChoiceDeviceModelActivity.ARG_INT_ID, mAdapter.getItem(i).id);
                startActivity(intent);
            }
        });

        //左标题栏点击处理
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        requestDeviceTypes();
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    /**
     * 请求设备类型列表
     */
    private void requestDeviceTypes() {
        // TypeList takes no parameters, and the reply becomes the adapter's whole list of types.
        ACRequest.create("TypeList").start(new ServerPayload<List<ResponseDeviceType>>() {
            @Override
            public void serverSuccess(Response<List<ResponseDeviceType>> json) {
                mAdapter.setData(json.payload);
            }
        });
    }

    /**
     * 扫码添加设备
     */
    @Bind(R.id.scanToAddDevice)
    private void scanToAddDevice() {
        // The first Runnable runs once the camera permission is granted. The second runs when it
        // is refused and shows a toast instead of opening the scanner.
        mPermissionHelper.requestPermission(this, new String[]{Manifest.permission.CAMERA}, new Runnable() {
            @Override
            public void run() {
                startActivityForResult(CaptureActivity.class, REQ_SCAN_QR);
            }
        }, new Runnable() {
            @Override
            public void run() {
                N.showShort(ChoiceDeviceTypeActivity.this, "请给与打开照相机权限以用来扫码");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or any other request code leaves this screen unchanged.
        if (requestCode == REQ_SCAN_QR && resultCode == RESULT_OK) {
            // The scanner's result is read under the plain key "code". Only the share code is put
            // on the new intent, so AdaptDeviceActivity's type, model, name and physical id fields
            // get nothing from here.
            String shareCode = data.getStringExtra("code");
            Intent intent = new Intent(this, AdaptDeviceActivity.class);
            intent.putExtra(AdaptDeviceActivity.ARG_STR_SHARE_CODE, shareCode);
            startActivity(intent);
        }
    }

    /**
     * 当适配设备成功时调用,此时应关闭
     */
    @Event
    private void eAdaptDeviceSuccess(EventAdaptDeviceSuccess t) {
        // Closes this picker as well, so after a successful bind the user does not land back on
        // it.
        finish();
    }

}
