/*
 * Shows one lock device's details from the ResponseDeviceDetail passed in under
 * ARG_SER_DEVICE_DETAIL, and offers actions on it through a drop-down panel that the title bar's
 * right button toggles. alreadyPrepared fills the views from that stored object without any
 * network call. It then attaches the door-alarm switch listener, which sends OpenNotifyOn or
 * OpenNotifyOff through ACRequest. Panel actions use the same device_id and either open other
 * screens (Q&A, rename, open code) or send GetShareCode or UnbindMyDevice. Results come back
 * through onActivityResult for a rename and through an EventRefresh after unbinding.
 */
package com.melnovex.smartlock.device.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.EventObserver;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.ShareCodeDialog;
import com.melnovex.smartlock.device.adapter.DeviceUserAdapter;
import com.melnovex.smartlock.device.bean.EventRefresh;
import com.melnovex.smartlock.device.bean.ResponseDevice;
import com.melnovex.smartlock.device.bean.ResponseDeviceDetail;
import com.melnovex.smartlock.device.bean.ResponseDeviceUser;
import com.melnovex.smartlock.device.bean.ResponseOpenlockCode;
import com.melnovex.smartlock.device.bean.ResponseShareCode;
import com.melnovex.smartlock.home.UnbindUserDialog;
import com.melnovex.smartlock.home.fragment.MainFragment;
import com.melnovex.smartlock.home.view.LockUtil;

import java.util.Locale;

/**
 * 设备详情
 */
@ContentView(R.layout.act_device_detail)
public class DeviceDetailActivity extends FastActivity {

    public static final String ARG_SER_DEVICE_DETAIL = "deviceDetail";

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.name)
    TextView mName;
    @Bind(R.id.openDoorAlarm)
    Switch mOpenDoorAlarm;
    @Bind(R.id.list)
    RecyclerView mList;
    @Bind(R.id.moreFunction)
    View mMoreFunction;
    @Bind(R.id.shareQrcode)
    View mShareQrcode;
    @Bind(R.id.adminName)
    TextView mAdminName;
    @Bind(R.id.addDate)
    TextView mAddDate;
    @Bind(R.id.device_forshare)
    TextView device_forshare;
    @Bind(R.id.device_listTips)
    LinearLayout device_listTips;
    DeviceUserAdapter mAdapter;
    @LocalData(ARG_SER_DEVICE_DETAIL)
    ResponseDeviceDetail mDeviceDetail;
    Context context;

    /**
     * Both stay -1 until requestDeviceDetail copies them from the detail; openQaActivity treats
     * mModelId == -1 as not loaded and returns.
     */
    int mModelId = -1;
    int mTypeId = -1;//表示型号基本信息

    /**
     * Written by the user-list loop in requestDeviceDetail and handed to UnbindUserDialog as its
     * "isAdmin" argument.
     */
    boolean isAdmin = false;//是否管理员标记
    /**
     * Request code that links changeDeviceName's startActivityForResult to the check in
     * onActivityResult.
     */
    private final int REQ_RESET_DEVICE_NAME = 0x01;

    @Override
    protected void alreadyPrepared() {
        context = this;
        device_forshare.setText("(如需添加，可通过右上角菜单\"分享二维码\")");
        // Sends the switch's new state to the server; the switch keeps showing that state and is
        // changed back only when the request fails.
        CompoundButton.OnCheckedChangeListener alarmListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Kept so the error path can reattach this same listener after reverting the
                // switch.
                final CompoundButton.OnCheckedChangeListener listener = this;
                ACRequest request = ACRequest.create(isChecked ? "OpenNotifyOn" : "OpenNotifyOff");
                request.put("device_id", mDeviceDetail.device_id);
                request.start(new ServerPayload<ResponseDeviceDetail>() {
                    @Override
                    public void error(ACException e) {
                        super.error(e);
                        // Detaching first keeps the revert silent; otherwise setChecked would fire
                        // this listener again, so a failed OpenNotifyOn would be followed by an
                        // OpenNotifyOff request.
                        mOpenDoorAlarm.setOnCheckedChangeListener(null);
                        mOpenDoorAlarm.setChecked(!mOpenDoorAlarm.isChecked());//恢复原状
                        mOpenDoorAlarm.setOnCheckedChangeListener(listener);
                    }

                    // Nothing to do on success, since the switch already shows the new state.
                    @Override
                    public void serverSuccess(Response<ResponseDeviceDetail> res) {}
                });
            }
        };

        mList.setAdapter(mAdapter = new DeviceUserAdapter(this));
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setOnRightClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles the actions panel; each action method hides it again, and onBackPressed
                // closes it before leaving the screen.
                mMoreFunction.setVisibility(mMoreFunction.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });
        // Renders the detail object passed in; no request is sent here.
        requestDeviceDetail();
        // Attached after the stored state is shown, so showing it sends no request.
        mOpenDoorAlarm.setOnCheckedChangeListener(alarmListener);
    }

    @Override
    public void startValid() {
        super.startValid();
        // Uses the context field assigned in alreadyPrepared.
        new LockUtil(context).jump();
    }

    @Bind(R.id.openQa)
    private void openQaActivity() {
        if (mModelId == -1)
            return;
        // The Q&A screen receives both the type and model ids copied from the detail.
        Intent intent = new Intent(this, QAActivity.class);
        intent.putExtra(QAActivity.ARG_INT_TYPE_ID, mTypeId);
        intent.putExtra(QAActivity.ARG_INT_MODEL_ID, mModelId);
        startActivity(intent);
        mMoreFunction.setVisibility(View.GONE);
    }

    @Bind(R.id.shareQrcode)
    private void shareQrcode() {
        requestShareCode();
        mMoreFunction.setVisibility(View.GONE);
    }

    @Bind(R.id.unbind)
    private void unbindDevice() {
        // The dialog only asks for confirmation; the unbind request is sent from its click
        // listener below.
        final UnbindUserDialog dialog = new UnbindUserDialog();
        Bundle args = new Bundle();
        args.putBoolean("isAdmin", isAdmin);
        dialog.setArguments(args);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ACRequest request = ACRequest.create("UnbindMyDevice");
                request.put("device_id", mDeviceDetail.device_id);
                request.start(new ServerPayload() {
                    @Override
                    public void serverSuccess(Response res) {
                        N.showShort(DeviceDetailActivity.this, "解绑设备成功");
                        //通知更新设备列表
                        EventObserver.getInstance().sendEvent(DeviceDetailActivity.this, new EventRefresh(MainFragment.class));
                        // The screen closes only from the success callback, so it stays open if
                        // the server does not confirm the unbind.
                        finish();
                    }
                });
                // Dismissed as soon as the request is started, without waiting for its result.
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "unbind");
        mMoreFunction.setVisibility(View.GONE);
    }

    /**
     * 显示设备详情
     */
    private void requestDeviceDetail() {
        mModelId = mDeviceDetail.model_id;
        mTypeId = mDeviceDetail.type_id;
        mName.setText(mDeviceDetail.device_nickname);
        mOpenDoorAlarm.setChecked(mDeviceDetail.open_notify);

        //如果是管理员，显示分享按钮
        if (mDeviceDetail.user_type == ResponseDevice.USER_TYPE_ADMIN) {
            mShareQrcode.setVisibility(View.VISIBLE);
        }

        // Holds the first admin found so it can be taken out of the list after the loop.
        ResponseDeviceUser parentUser = null;
        // The loop stops at the first admin user.
        for (int i = 0; i < mDeviceDetail.user_list.size(); i++) {
            ResponseDeviceUser user = mDeviceDetail.user_list.get(i);
            // isAdmin is overwritten on every pass, so after the loop it reflects only the last
            // user examined: the first admin, or the final user if the list has no admin.
            if (user.uid == mDeviceDetail.uid) {//是否本人标记
                isAdmin = true;
            } else {
                isAdmin = false;
            }

            if (user.user_type == ResponseDevice.USER_TYPE_ADMIN) {
                parentUser = user;
                mAdminName.setText(user.nickname);
                // bind_time is inserted into the label exactly as received, with no date
                // formatting.
                mAddDate.setText(String.format(Locale.getDefault(), "添加时间：%s", user.bind_time));
                break;
            }
        }
        //移除父节点用
        if (parentUser != null) {
            // Removes the admin from mDeviceDetail's own list, so the adapter lists only the other
            // users and the empty check below counts only them.
            mDeviceDetail.user_list.remove(parentUser);
        }
        // Example: a list holding only the admin is empty after the removal, so the empty-list tip
        // is shown.
        if (mDeviceDetail.user_list.size() == 0) {
            device_listTips.setVisibility(View.VISIBLE);
        } else {
            device_listTips.setVisibility(View.GONE);
        }
        // The adapter's admin flag comes from the detail's user_type, not from the isAdmin set by
        // the loop.
        mAdapter.setAdmin(mDeviceDetail.user_type == ResponseDevice.USER_TYPE_ADMIN);
        mAdapter.setDeviceId(mDeviceDetail.device_id);
        mAdapter.setData(mDeviceDetail.user_list);
    }

    private void requestShareCode() {
        // The returned share_code is shown in a ShareCodeDialog tagged "shareCode".
        ACRequest request = ACRequest.create("GetShareCode");
        request.put("device_id", mDeviceDetail.device_id);
        request.start(new ServerPayload<ResponseShareCode>() {
            @Override
            public void serverSuccess(final Response<ResponseShareCode> res) {
                ShareCodeDialog.getInstance(res.payload.share_code).show(getSupportFragmentManager(), "shareCode");
            }
        });
    }

    @Bind(R.id.changeName)
    private void changeDeviceName() {
        // This is the displayed name, so after a rename it is the new name set in
        // onActivityResult.
        String deviceName = mName.getText().toString();
        // An empty name skips the rename screen, but the panel is still hidden below.
        if (!TextUtils.isEmpty(deviceName)) {
            Intent intent = new Intent(this, SetDeviceNameActivity.class);
            intent.putExtra(SetDeviceNameActivity.ARG_STR_DEVICE_NAME, deviceName);
            intent.putExtra(SetDeviceNameActivity.ARG_INT_DEVICE_ID, mDeviceDetail.device_id);
            startActivityForResult(intent, REQ_RESET_DEVICE_NAME);
        }
        mMoreFunction.setVisibility(View.GONE);
    }

    @Bind(R.id.createOpenCode)
    private void createOpenCode() {
        // CreatePin returns a pin and expire_time, passed on under the keys OpenLockCodeActivity
        // reads as @LocalData.
        ACRequest request = ACRequest.create("CreatePin");
        request.put("device_id", mDeviceDetail.device_id);
        request.start(new ServerPayload<ResponseOpenlockCode>() {
            @Override
            public void serverSuccess(final Response<ResponseOpenlockCode> res) {
                Intent intent = new Intent(DeviceDetailActivity.this, OpenLockCodeActivity.class);
                intent.putExtra(OpenLockCodeActivity.ARG_STR_CODE, res.payload.pin);
                intent.putExtra(OpenLockCodeActivity.ARG_STR_EXPIRE_TIME, res.payload.expire_time);
                startActivity(intent);
            }
        });
        // Hidden immediately, before the request completes.
        mMoreFunction.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, and results that are not RESULT_OK, get only the base handling.
        if (requestCode == REQ_RESET_DEVICE_NAME
                && resultCode == RESULT_OK) {
            // On RESULT_OK the rename screen is expected to return data carrying the new name.
            String newDeviceName = data.getStringExtra(SetDeviceNameActivity.RES_STR_NEW_NAME);
            mName.setText(newDeviceName);
            setResult(RESULT_OK);//需要刷新设备列表设备名称
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press closes the actions panel; only a second press leaves the screen.
        if (mMoreFunction.getVisibility() == View.VISIBLE) {
            mMoreFunction.setVisibility(View.GONE);
        } else
            super.onBackPressed();
    }
}
