/*
 * Either names a new device before setup or renames an existing one, chosen by whether a device
 * name extra was passed in. With no incoming name, commit starts ScanDevicePrepareActivity with
 * the typed name and the type and model ids. With a name, commit sends ModifyDeviceNickName for
 * mDeviceId and returns the new name as the activity result. A loading indicator covers the rename
 * request and is dismissed on both success and error.
 */
package com.melnovex.smartlock.device.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.Event;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.FastActivity;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.common.utils.TextWatcherAdapter;
import com.melnovex.smartlock.device.bean.EventAdaptDeviceSuccess;
import com.melnovex.smartlock.device.bean.ResponseDeviceDetail;

/**
 * 设置设备名称
 */
@ContentView(R.layout.act_set_device_name)
public class SetDeviceNameActivity extends FastActivity {
    /**
     * This key is only read here; forwarding to the setup flow uses ScanDevicePrepareActivity's
     * own key instead.
     */
    public static final String ARG_STR_DEVICE_NAME = "deviceName";
    public static final String ARG_INT_DEVICE_ID = "deviceId";
    public static final String ARG_INT_MODEL_ID = "modelId";
    /**
     * Result extra holding the saved name, returned together with RESULT_OK.
     */
    public static final String RES_STR_NEW_NAME = "newDeviceName";

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.name)
    EditText mName;
    @Bind(R.id.commit)
    Button mCommit;
    @LocalData(ARG_STR_DEVICE_NAME)
    String mDeviceName;
    /**
     * 设备ID
     */
    @LocalData(ARG_INT_DEVICE_ID)
    int mDeviceId;
    /**
     * Used only when forwarding to the setup flow, under the literal key "id" that the scan
     * screens read.
     */
    @LocalData("id")
    int mTypeId;
    @LocalData(ARG_INT_MODEL_ID)
    int mModelId;

    @Override
    protected void alreadyPrepared() {
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Pre-filled only in rename mode; in add mode the field starts empty.
        if (!TextUtils.isEmpty(mDeviceName))
            mName.append(mDeviceName);
        // The watcher is added after pre-filling, so the pre-fill itself does not change commit's
        // state.
        mName.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables commit, so a name made only of spaces is sent as
                // typed.
                mCommit.setEnabled(s.length() > 0);
            }
        });
    }

    @Bind(R.id.commit)
    private void commit() {
        // The mode is chosen from the incoming extra, not from the edited text, so it stays fixed
        // for the screen's whole lifetime.
        if (TextUtils.isEmpty(mDeviceName)) {
            Intent intent = new Intent(this, ScanDevicePrepareActivity.class);
            intent.putExtra("id", mTypeId);
            intent.putExtra(ARG_INT_MODEL_ID, mModelId);
            // The typed name becomes the device name carried through the scan screens.
            intent.putExtra(ScanDevicePrepareActivity.ARG_STR_DEVICE_NAME, mName.getText().toString());
            startActivity(intent);
        } else {
            loading();
            ACRequest.create("ModifyDeviceNickName").put("device_id", mDeviceId)
                    .put("device_nickname", mName.getText().toString())
                    .start(new ServerPayload<Response<ResponseDeviceDetail>>() {
                        @Override
                        public void serverSuccess(Response<Response<ResponseDeviceDetail>> response) {
                            dismissLoading();
                            Intent intent = new Intent();
                            // The name is read again from the field when the callback runs.
                            intent.putExtra(RES_STR_NEW_NAME, mName.getText().toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void error(ACException e) {
                            // The base error handling runs first, then the loading indicator is
                            // removed, and the screen stays open for another try.
                            super.error(e);
                            dismissLoading();
                        }
                    });
        }
    }

    @Event
    private void eAdaptDeviceSuccess(EventAdaptDeviceSuccess event) {
        // In add mode this screen stays in the back stack behind the setup screens, and this
        // handler closes it when adaptation succeeds.
        finish();
    }
}
