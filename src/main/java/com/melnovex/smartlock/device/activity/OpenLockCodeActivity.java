/*
 * Shows an unlock pin and its expiry time, both passed in as extras, under a 600-second countdown
 * that closes the screen when it ends. onCreate makes the status bar translucent on KitKat and
 * later. alreadyPrepared then fills the texts, tints the back icon white and starts the countdown.
 * Both share buttons send the same instruction text, with the pin filled into its %s, through
 * ShareUtils to WeChat or to SMS.
 */
package com.melnovex.smartlock.device.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.annotation.LocalData;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.utils.Utils;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.utils.ShareUtils;
import com.melnovex.smartlock.home.view.LockUtil;

/**
 * 开锁码页面
 */
@ContentView(R.layout.act_lock_code)
public class OpenLockCodeActivity extends FastActivity {
    /**
     * These keys match the extras DeviceDetailActivity puts on the Intent after a successful
     * CreatePin.
     */
    public static final String ARG_STR_CODE = "pin";
    public static final String ARG_STR_EXPIRE_TIME = "expire_time";
    /**
     * Countdown length in seconds; 600 gives a 600000 ms animation.
     */
    private final int MAX_TIME_LIMIT_SECOND = 600;
    /**
     * Has a single %s placeholder, which String.format fills with the pin in both share methods.
     */
    private final String SHARE_TEXT_TEMPLATE = "感谢您使用安途智能云锁，开锁码使用方法：\n" +
            "第一步：请触碰触控面板唤醒密码区;\n" +
            "第二步：输入请求密码：00↵\n" +
            "第三步：根据提示输入开锁码：%s↵\n" +
            "第四步：等待远程验证，待显示已开锁后下压把手开门；\n" +
            "备注：开锁码10分钟内单次有效，请勿将此开锁码提供给他人。";
    @Bind(R.id.code)
    TextView mCode;
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.tips)
    TextView mTips;
    @LocalData(ARG_STR_CODE)
    String mCodeStr;
    @LocalData(ARG_STR_EXPIRE_TIME)
    String mExpireTime;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void alreadyPrepared() {
        context = this;
        mCode.setText(mCodeStr);
        // mExpireTime is shown as received; the countdown below never reads it and always starts
        // from 600.
        mTips.setText("将于" + mExpireTime + "过期，过期后需重新生成");
        mTitleBar.getLeftIcon().setImageDrawable(Utils.tintDrawable(getResources().getDrawable(R.drawable.back), Color.WHITE));
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startTimeLimitAnimator();
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    private void startTimeLimitAnimator() {
        // Counts from 600 down to 0; with a linear interpolator over 600000 ms the value drops by
        // about one each second.
        ValueAnimator animator = ValueAnimator.ofInt(MAX_TIME_LIMIT_SECOND, 0);
        animator.setDuration(MAX_TIME_LIMIT_SECOND * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentSecond = (int) animation.getAnimatedValue();
                // Zero-pads to two digits: 125 seconds gives "02" for the minutes and "05" for the
                // seconds.
                String currentMinuteStr = Integer.toString(currentSecond / 60);
                if (currentMinuteStr.length() == 1)
                    currentMinuteStr = "0".concat(currentMinuteStr);

                String currentSecondStr = Integer.toString(currentSecond % 60);
                if (currentSecondStr.length() == 1)
                    currentSecondStr = "0".concat(currentSecondStr);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Reached when the animator ends after the countdown, showing the expiry toast and
                // closing the screen.
                N.showLong(OpenLockCodeActivity.this, "开门锁已过期");
                finish();
            }
        });
        animator.start();
    }

    @Bind(R.id.shareToWechat)
    private void shareToWechat() {
        // The template text with the pin is passed to ShareUtils.shareToWechat.
        ShareUtils.shareToWechat(this, String.format(SHARE_TEXT_TEMPLATE, mCodeStr));
    }

    @Bind(R.id.shareToMessage)
    private void shareToMessage() {
        ShareUtils.shareToMessage(this, "", String.format(SHARE_TEXT_TEMPLATE, mCodeStr));
    }
}
