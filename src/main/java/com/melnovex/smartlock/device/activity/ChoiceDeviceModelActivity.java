/*
 * Shows the models of one device type and passes the chosen model on to ScanDevicePrepareActivity.
 * The type id arrives under the "id" extra, and requestModelList sends it as type_id in a
 * ModelList request whose reply fills the adapter. A row tap forwards the same type id together
 * with the row's model id. The screen stays behind the later steps and finishes itself when
 * EventAdaptDeviceSuccess is delivered.
 */
package com.melnovex.smartlock.device.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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
import com.melnovex.smartlock.device.adapter.ModelAdapter;
import com.melnovex.smartlock.device.bean.EventAdaptDeviceSuccess;
import com.melnovex.smartlock.device.bean.ResponseModel;
import com.melnovex.smartlock.home.view.LockUtil;

import java.util.List;

/**
 * 型号类型选择器
 *
 */
@ContentView(R.layout.act_choice_model)
public class ChoiceDeviceModelActivity extends FastActivity {
    public static final String ARG_INT_ID = "id";
    public static final String ARG_INT_MODEL_ID = "modelId";

    Context context;

    ModelAdapter mAdapter;

    /**
     * Filled from the "id" extra that ChoiceDeviceTypeActivity sets from the tapped type row.
     */
    @LocalData(ARG_INT_ID)
    int mId;

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.list)
    ListView mList;

    @Override
    protected void alreadyPrepared() {
        mList.setAdapter(mAdapter = new ModelAdapter(this));
        context = this;
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(ChoiceDeviceModelActivity.this, ScanDevicePrepareActivity.class);
                // These keys match the ones AdaptDeviceActivity reads into mTypeId and mModelId.
                intent.putExtra(ARG_INT_ID, mId);
                intent.putExtra(ARG_INT_MODEL_ID, mAdapter.getItem(i).id);
                // No name is chosen here, so an empty string is sent under the device name key
                // that AdaptDeviceActivity reads.
                intent.putExtra(ScanDevicePrepareActivity.ARG_STR_DEVICE_NAME, "");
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

        requestModelList();
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    /**
     * 请求型号列表
     */
    private void requestModelList() {
        ACRequest.create("ModelList")
                .put("type_id", mId)
                .start(new ServerPayload<List<ResponseModel>>() {
                    @Override
                    public void serverSuccess(Response<List<ResponseModel>> json) {
                        mAdapter.setData(json.payload);
                    }
                });
    }

    /**
     * 当适配设备成功时调用,此时应关闭
     */
    @Event
    private void eAdaptDeviceSuccess(EventAdaptDeviceSuccess t) {
        // Finishing here keeps the picker off the back stack once AdaptDeviceActivity reports a
        // successful bind.
        finish();
    }
}
