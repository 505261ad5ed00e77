/*
 * Changes the bound email in two steps. getVerify checks the password length and the email shape,
 * calls the server function SendVerifyCodeWhileChange with the password and the new email, and
 * locks its button for a 60-second countdown. commit checks the email and code again and passes
 * email, password and code to the cloud changeEmail call. On success it broadcasts
 * EventUserDataChanged so other screens reload, then closes.
 */
package com.melnovex.smartlock.user.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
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
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.common.utils.VoidCallbackAdapter;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.user.bean_model.EventUserDataChanged;

import java.util.Locale;

/**********
 * 这个类的作用： 更改邮箱绑定,需要用密码与登录验证
 **********/
@ContentView(R.layout.act_change_email)
public class ChangeEmailActivity extends FastActivity{
    Context context;
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.password)
    EditText mPassword;
    @Bind(R.id.email)
    EditText mEmail;
    @Bind(R.id.verify)
    EditText mVerify;

    @Override
    protected void alreadyPrepared() {
        context=this;
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void startValid() {
        super.startValid();
        new LockUtil(context).jump();
    }

    /**********
     *获取邮箱验证码,会根据用户填写的密码判断有无操作权限
     **********/
    @Bind(R.id.getVerify)
    private void getVerify(final TextView textView){
        final String email=mEmail.getText().toString().trim();
        String password=mPassword.getText().toString().trim();
        // The length is checked after trimming: "12345" is rejected and "123456" passes.
        if(TextUtils.isEmpty(password)||password.length()<6)
            N.showShort(this,"密码过短");
        else if(TextUtils.isEmpty(email)||!email.contains("@"))
            N.showShort(this,"请输入正确的邮箱");
        else{
            // Disabled before the request so repeated taps cannot send twice. It is enabled again
            // by the error callback or when the countdown ends.
            textView.setEnabled(false);
            ACRequest.create("SendVerifyCodeWhileChange").put("password", password)
                    .put("newemail", email)
                    .start(new ServerPayload<Response>(){
                        @Override
                        public void serverSuccess(Response<Response> response) {
                            N.showShort(ChangeEmailActivity.this,"获取验证码成功");
                            // Counts from 60 down to 0 over 60000 ms with a linear interpolator,
                            // so it drops about one per second. After 30 s the button reads
                            // 重新获取(30s).
                            ValueAnimator animator=ValueAnimator.ofInt(60,0);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.setDuration(60000);
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Restores the original label and lets the user ask for a new
                                    // code.
                                    textView.setText("获取验证码");
                                    textView.setEnabled(true);
                                }
                            });
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    // getAnimatedValue returns a boxed Integer, which is what %d
                                    // needs.
                                    textView.setText(String.format(Locale.getDefault(),"重新获取(%ds)",animation.getAnimatedValue()));
                                }
                            });
                            animator.start();
                        }
                        @Override
                        public void error(ACException e) {
                            super.error(e);
                            textView.setEnabled(true);
                        }
                    });
        }
    }

    @Bind(R.id.commit)
    private void commit(){
        final String email=mEmail.getText().toString().trim();
        String password=mPassword.getText().toString().trim();
        String verifyCode=mVerify.getText().toString().trim();

        // Checked again because the email may have been edited after the code was requested.
        if(TextUtils.isEmpty(email)||!email.contains("@")){
            N.showShort(this,"请输入正确的邮箱");
            return;
        }
        // Unlike getVerify, commit does not check the password. The typed text goes to changeEmail
        // as it is.
        if(TextUtils.isEmpty(verifyCode)){
            N.showShort(this,"验证码不能为空");
            return;
        }
        // Only success is overridden, so a failure is handled by VoidCallbackAdapter's default
        // error and the screen stays open.
        AC.accountMgr().changeEmail(email, password, verifyCode, new VoidCallbackAdapter(){
            @Override
            public void success() {
                N.showShort(ChangeEmailActivity.this,"邮箱绑定成功");
                EventObserver.getInstance().sendEvent(ChangeEmailActivity.this,new EventUserDataChanged());
                finish();
            }
        });
    }
}
