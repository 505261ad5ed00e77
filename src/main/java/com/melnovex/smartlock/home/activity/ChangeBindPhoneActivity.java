/*
 * Moves the account to a new phone number in two steps: request a verification code, then submit
 * it. getVerifyCode validates the password and phone fields and asks the AC account manager
 * whether the number already has an account. Only for an unused number does it call the
 * SendVerifyCodeWhileChange cloud method, and then it runs a 60-second countdown on the button.
 * commit validates all three fields and calls ChangeMyPhone; on success it sends
 * EventUserDataChanged through EventObserver and closes the screen. The FastLib @Bind annotations
 * wire both the view fields and the two click handlers.
 */
package com.melnovex.smartlock.home.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACException;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.EventObserver;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.utils.Utils;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.user.bean_model.EventUserDataChanged;
import com.melnovex.smartlock.user.bean_model.ResponseUserInfo;

import java.util.Locale;

@ContentView(R.layout.act_bind_phone)
public class ChangeBindPhoneActivity extends FastActivity {

    @Bind(R.id.titleBar)
    TitleBar mTitleBar;  //头布局

    @Bind(R.id.password)
    EditText mPassword; //密码

    @Bind(R.id.phone)
    EditText mPhone;//新手机号

    @Bind(R.id.verify)
    EditText mVerify;//验证码

    @Override
    protected void alreadyPrepared() {
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Click handler for btn_start_verify; the clicked view arrives as the TextView whose text and
     * enabled state the countdown later drives.
     */
    @Bind(R.id.btn_start_verify)
    private void getVerifyCode(final TextView textView) {
        final String password = mPassword.getText().toString().trim();
        final String phone = mPhone.getText().toString().trim();
        // Checks run in order (empty password, empty phone, phone format), and the first failure
        // marks its field and returns, so only one error shows per tap.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            mPhone.setError("请输入手机号");
            return;
        }
        if (!Utils.isPhoneNumber(phone)) {
            mPhone.setError("请输入正确的手机号");
            return;
        }
        // checkExist reports whether the number already has an account; a code is sent only when
        // it does not, otherwise the user gets the already-registered toast.
        AC.accountMgr().checkExist(phone, new PayloadCallbackAdapter<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                if (!aBoolean) {
                    // Only serverSuccess is overridden, so a failed send is left to
                    // ServerPayload's own handling and the countdown does not start.
                    ACRequest.create("SendVerifyCodeWhileChange")
                            .put("password", password)
                            .put("newphone", phone)
                            .start(new ServerPayload<Response>() {
                                @Override
                                public void serverSuccess(Response<Response> data) {
                                    N.showShort(ChangeBindPhoneActivity.this,"验证码发送成功");
                                    countdownAnim(textView);
                                }
                            });
                } else {
                    N.showShort(ChangeBindPhoneActivity.this, "该号码已被注册");
                }
            }
        });
    }

    private void countdownAnim(final TextView textView) {
        // Counts 60 down to 0 over 60 000 ms with a linear interpolator, so the label drops about
        // one second per real second; for example, at 30 000 ms it shows 30s.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(60, 0);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setDuration(60 * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText(String.format(Locale.getDefault(), "重新获取(%ds)", (Integer) animation.getAnimatedValue()));
            }
        });
        // Disabling the view at start blocks a second request during the countdown; onAnimationEnd
        // re-enables it and restores the original label text.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                textView.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                textView.setEnabled(true);
                textView.setText("获取验证码");
            }
        });
        valueAnimator.start();
    }

    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(this).jump();
    }

    /**
     * Validates in a different order from getVerifyCode: password, phone, verification code, then
     * phone format, stopping at the first failure.
     */
    @Bind(R.id.commit)
    private void commit(final View v) {
        final String phone = mPhone.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        final String verify = mVerify.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            mPhone.setError("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(verify)) {
            mVerify.setError("请输入验证码");
            return;
        }
        if (!Utils.isPhoneNumber(phone)) {
            mPhone.setError("请输入正确的手机号");
            return;
        }
        // Disabling the submit view stops a second ChangeMyPhone call while one is pending; only
        // the error path enables it again, because success finishes the activity.
        v.setEnabled(false);
        ACRequest.create("ChangeMyPhone").put("password", password)
                .put("newphone", phone)
                .put("verifycode", verify)
                .start(new ServerPayload<Response<ResponseUserInfo>>() {
                    @Override
                    public void serverSuccess(Response<Response<ResponseUserInfo>> data) {
                        N.showShort(ChangeBindPhoneActivity.this,"绑定成功");
                        // The event is sent before finish so that other EventObserver subscribers
                        // learn that the user data changed.
                        EventObserver.getInstance().sendEvent(ChangeBindPhoneActivity.this, new EventUserDataChanged());
                        finish();
                    }

                    @Override
                    public void error(ACException exception)
                    {
                        // super.error runs first so the base error handling still happens, then
                        // the view is enabled again to allow another attempt.
                        super.error(exception);
                        v.setEnabled(true);
                    }
                });
    }

}
