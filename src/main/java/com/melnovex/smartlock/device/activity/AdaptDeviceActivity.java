/*
 * Binds a device to the account while a spinner turns. alreadyPrepared starts the animation and
 * calls delayAdapt, which waits two seconds and then runs startAdapt on the main thread.
 * startAdapt picks one of two server calls depending on whether a share code arrived, and both
 * report to mCallback. On success the screen marks itself done and broadcasts
 * EventAdaptDeviceSuccess, which the type and model pickers answer by finishing, and then finishes
 * itself; on error it just finishes.
 */
package com.melnovex.smartlock.device.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.EventObserver;
import com.fastlib.app.FastActivity;
import com.fastlib.app.task.EmptyAction;
import com.fastlib.app.task.NoReturnAction;
import com.fastlib.app.task.Task;
import com.fastlib.app.task.ThreadType;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.device.bean.EventAdaptDeviceSuccess;
import com.melnovex.smartlock.home.view.LockUtil;

/**
 * 适配设备
 */
@ContentView(R.layout.act_adapt_device)
public class AdaptDeviceActivity extends FastActivity {

    /**
     * Used only by the AddDevice branch of startAdapt. The type and model ids below are read under
     * "id" and "modelId", the keys ChoiceDeviceModelActivity puts on its intent.
     */
    public static final String ARG_STR_PY_ID = "pyId";//设备物理id
    /**
     * ChoiceDeviceTypeActivity sends a scanned code under this key. When the code is non-empty,
     * startAdapt binds by code and ignores the type, model, name and physical id fields.
     */
    public static final String ARG_STR_SHARE_CODE = "shareCode";

    Context context;

    //设备类型
    @LocalData("id")
    int mTypeId;
    //型号id
    @LocalData("modelId")
    int mModelId;
    //设备名称
    @LocalData(ScanDevicePrepareActivity.ARG_STR_DEVICE_NAME)
    String mDeviceName;
    //设备物理id
    @LocalData(ARG_STR_PY_ID)
    String mPYId;
    //设备分享码
    @LocalData(ARG_STR_SHARE_CODE)
    String mShareCode;
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.progressView)
    ImageView mProgress;//转转转
    @Bind(R.id.title)
    TextView mTitle;//标题文本
    @Bind(R.id.icon)
    CheckBox mIcon;//打勾确认按钮
    ObjectAnimator mAnimator;//转圈动画，页面销毁时停止

    @Override
    protected void alreadyPrepared() {
        context = this;

        // One full turn every 5 seconds, repeated at constant speed until the screen is destroyed.
        mAnimator = ObjectAnimator.ofFloat(mProgress, "rotation", 0, 360).setDuration(5000);
        mAnimator.setRepeatCount(Animation.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.start();

        //左标题栏点击处理
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Adapting is scheduled after the animation has started, so the spinner is visible for at
        // least the two-second wait.
        delayAdapt();
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling ends the infinite repeat set in alreadyPrepared; otherwise the animator would
        // keep running on the destroyed view.
        mAnimator.cancel();
    }

    /**
     * 延时2秒后开始适配
     */
    private void delayAdapt() {
        // Task.begin(2000) feeds 2000 into the first step, which sleeps that many milliseconds. If
        // the sleep is interrupted, the chain simply moves on early. The second step is pinned to
        // ThreadType.MAIN, so startAdapt runs on the main thread.
        startTask(Task.begin(2000).next(new NoReturnAction<Integer>() {
            @Override
            public void executeAdapt(Integer input) {
                try {
                    Thread.sleep(input);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).next(new EmptyAction() {
            @Override
            protected void executeAdapt() {
                startAdapt();
            }
        }, ThreadType.MAIN));
    }

    /**
     * 开始适配
     */
    private void startAdapt() {
        // TextUtils.isEmpty treats null and "" alike, so a missing share code extra takes the
        // AddDevice branch.
        if (!TextUtils.isEmpty(mShareCode)) {
            System.out.println("开始分享码:" + mShareCode + "的设备");
            ACRequest.create("BindDevice")
                    .put("share_code", mShareCode)
                    .start(mCallback);
        } else {
            System.out.println("开始适配id为:" + mPYId + "的设备");
            ACRequest.create("AddDevice")
                    .put("type_id", mTypeId)
                    .put("model_id", mModelId)
                    .put("device_nickname", mDeviceName)
                    .put("physical_id", mPYId)
                    .start(mCallback);
        }
    }
    //适配完成后的回调
    private ServerPayload mCallback = new ServerPayload<Response>() {

        @Override
        public void error(ACException exception) {
            super.error(exception);
            finish();
        }

        @Override
        public void serverSuccess(Response<Response> json) {
            //适配成功
            mIcon.setChecked(true);
            mTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            N.showLong(AdaptDeviceActivity.this, "绑定成功");
            // Sent before finish so that the type and model pickers, which handle this event by
            // finishing, close along with this screen.
            EventObserver.getInstance().sendEvent(AdaptDeviceActivity.this, new EventAdaptDeviceSuccess());

            finish();
        }
    };
}
