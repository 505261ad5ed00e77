/*
 * Displays one question and its answer, both passed in as string extras, with a back button and a
 * hotline button. LocalData fills the two fields from the extras before alreadyPrepared copies
 * them into the text views, and nothing else is fetched except the hotline number on demand.
 */
package com.melnovex.smartlock.device.activity;

import android.view.View;
import android.widget.TextView;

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
import com.melnovex.smartlock.home.view.LockUtil;

@ContentView(R.layout.act_qa_detail)
public class QADetailActivity extends FastActivity {
    public static final String ARG_STR_QUESTION = "question";
    public static final String ARG_STR_ANSWER = "answer";
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.content)
    TextView mContent;
    @LocalData(ARG_STR_QUESTION)
    public String mQuestion;
    @LocalData(ARG_STR_ANSWER)
    public String mAnswer;

    @Override
    protected void alreadyPrepared() {
        // mQuestion goes to the title view and mAnswer to the content view.
        mTitle.setText(mQuestion);
        mContent.setText(mAnswer);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Bind(R.id.contactServer)
    private void contactServer(){
        // Same lookup as the list screen: the number is requested fresh on each press and dialled
        // through Utils.callHotline.
        ACRequest.create("Hotline").start(new ServerPayload<ResponseHotline>() {
            @Override
            public void serverSuccess(Response<ResponseHotline> response) {
                Utils.callHotline(QADetailActivity.this,response.payload.hotline);
            }
        });
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(this).jump();
    }

}
