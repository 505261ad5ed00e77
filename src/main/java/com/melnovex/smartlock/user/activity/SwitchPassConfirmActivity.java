/*
 * Second step of setting the switch password, where a full-length entry is compared with the first
 * one received in the "switch_pass_first" extra. alreadyPrepared reads that extra, schedules the
 * soft keyboard, registers the finish listener and builds a shake animation. On a match,
 * setOnPasswordFinished hides the tip, stores the entry as "switch_pass_no", sets "switch_pass" to
 * "true" and closes the screen. On a mismatch it shows the tip, and the handler empties the field
 * 200 ms later.
 */
package com.melnovex.smartlock.user.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.FastActivity;
import com.fastlib.db.SaveUtil;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.home.view.PasswordInputView;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.act_switch_passconfirm)
public class SwitchPassConfirmActivity extends FastActivity implements PasswordInputView.OnFinishListener {
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;

    @Bind(R.id.password_view)
    PasswordInputView passwordInputView;
    @Bind(R.id.pass_tips)
    TextView pass_tips;

    private Context context;
    private CycleInterpolator cycleInterpolator;
    private Vibrator shakeVibrator;
    private Animation shakeAnimation;
    /**
     * Entry made on SwitchPassActivity; it is compared with String.equals, so the second entry
     * must match it character for character.
     */
    String switchFirstPass;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    passwordInputView.setText("");
                    break;
            }
        }
    };

    @Override
    protected void alreadyPrepared() {
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        switchFirstPass = getIntent().getStringExtra("switch_pass_first");
        context = this;
        autoKeyBoard();
        initListener();
        initShake();
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    /**
     * 初始化抖动效果
     */
    public void initShake() {
        shakeVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Moves the view from 0 to 10 px along x only; CycleInterpolator(8) turns the 300 ms run
        // into 8 sine swings between -10 and +10 px, about 37.5 ms each, and the vibrator service
        // is fetched alongside.
        shakeAnimation = new TranslateAnimation(0, 10, 0, 0);
        shakeAnimation.setDuration(300);
        cycleInterpolator = new CycleInterpolator(8);
        shakeAnimation.setInterpolator(cycleInterpolator);
    }

    /**
     * 初始化控件，设置监听
     **/
    private void initListener() {

        passwordInputView.setOnFinishListener(this);
    }

    /**
     * 获取焦点并弹出软件盘
     **/
    public void autoKeyBoard() {
        // Showing the keyboard waits 500 ms and runs on the Timer's own background thread rather
        // than the UI thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) passwordInputView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(passwordInputView, 0);
                timer.cancel();  //只弹一次，结束计时线程
            }
        }, 500);
    }

    /**
     * 获取到输入框密码，进行输入后续的判断操作
     **/
    @Override
    public void setOnPasswordFinished() {
        // Nothing is compared until the entry reaches getMaxPasswordLength characters.
        if (passwordInputView.getOriginText().length() == passwordInputView.getMaxPasswordLength()) {
            String secondPass = passwordInputView.getOriginText();
            if (switchFirstPass.equals(secondPass)) {
                pass_tips.setVisibility(View.GONE);
                // This stored value is what SwitchPassActivity and SwitchPassValidateActivity
                // later compare entries against, and "switch_pass" is set to "true" alongside it.
                SaveUtil.saveToSp(context, "switch_pass_no", secondPass);
                SaveUtil.saveToSp(context, "switch_pass", "true");
                N.showShort(context, "设置成功");
                finish();
            } else {
                pass_tips.setVisibility(View.VISIBLE);
                // The wrong second entry stays visible for 200 ms before message 0 clears it, so
                // the user can retry on this screen.
                handler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }
}
