/*
 * Shows a question-and-answer list fetched from the cloud for one device type and model, opens a
 * detail screen for a tapped entry, and can dial a support hotline. Both ids arrive as intent
 * extras that LocalData injects into fields before alreadyPrepared runs. alreadyPrepared wires the
 * list and back button, then fires the QAList request, whose payload replaces the adapter's data.
 * The hotline number is requested on each button press and is not kept.
 */
package com.melnovex.smartlock.device.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.FastActivity;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.bean.ResponseHotline;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.common.utils.Utils;
import com.melnovex.smartlock.device.adapter.QAAdapter;
import com.melnovex.smartlock.device.bean.ResponseQA;
import com.melnovex.smartlock.home.view.LockUtil;

import java.util.List;

@ContentView(R.layout.act_qa)
public class QAActivity extends FastActivity {
    /**
     * Extra keys for the two int ids; LocalData injects the matching extras into mTypeId and
     * mModelId.
     */
    public static final String ARG_INT_TYPE_ID = "id";
    public static final String ARG_INT_MODEL_ID = "modelId";
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.list)
    ListView mList;
    @LocalData(ARG_INT_TYPE_ID)
    int mTypeId;
    @LocalData(ARG_INT_MODEL_ID)
    int mModelId;
    QAAdapter mAdapter;

    @Override
    protected void alreadyPrepared() {
        // The adapter is created and stored first because both the click listener and the request
        // callback read mAdapter.
        mList.setAdapter(mAdapter = new QAAdapter(this));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Question and answer text travel under QADetailActivity's own keys, which that
                // screen injects into its fields.
                ResponseQA bean = mAdapter.getItem(position);
                Intent intent = new Intent(QAActivity.this,QADetailActivity.class);
                intent.putExtra(QADetailActivity.ARG_STR_QUESTION,bean.question);
                intent.putExtra(QADetailActivity.ARG_STR_ANSWER,bean.answer);
                startActivity(intent);
            }
        });

        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        requestQAList();
    }

    /**
     * 请求QA列表
     */
    private void requestQAList(){
        // The ids are sent as type_id and model_id; only the success case is overridden here, and
        // it hands the whole list to the adapter.
        ACRequest.create("QAList")
                .put("type_id",mTypeId)
                .put("model_id",mModelId)
                .start(new ServerPayload<List<ResponseQA>>() {
                    @Override
                    public void serverSuccess(Response<List<ResponseQA>> response) {
                        mAdapter.setData(response.payload);
                    }
                });
    }

    /**
     * Bound to the contactServer view; each press requests the current hotline and passes it to
     * Utils.callHotline with this activity as context.
     */
    @Bind(R.id.contactServer)
    private void contactServer(){
        ACRequest.create("Hotline").start(new ServerPayload<ResponseHotline>() {
            @Override
            public void serverSuccess(Response<ResponseHotline> response) {
                Utils.callHotline(QAActivity.this,response.payload.hotline);
            }
        });
    }


    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(this).jump();
    }
}
