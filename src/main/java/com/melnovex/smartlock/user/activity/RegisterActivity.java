/*
 * Registers a new account by phone number or email in four steps: check that the account is free,
 * send a verification code, check the code, then register. verifyCheck runs the first two steps
 * and locks the code button behind a 60-second countdown. registerCheck validates all three fields
 * and runs the last two. mRegisterType, flipped by changeRegisterType, decides how the account
 * field is validated and whether the Base64 account goes in the phone slot or the email slot of
 * the register call.
 */
package com.melnovex.smartlock.user.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.utils.Utils;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.utils.DCPServiceUtils;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;

import java.util.Locale;

@ContentView(R.layout.act_register)
public class RegisterActivity extends FastActivity {
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.userLogin)
    EditText mUserLogin;
    @Bind(R.id.verify)
    EditText mVerify;
    @Bind(R.id.password)
    EditText mPassword;

    /**
     * Account service from the cloud SDK. It is assigned in alreadyPrepared, and both flows use
     * it, so that method must have run first.
     */
    ACAccountMgr mAccount;
    /**
     * Any value other than 1 follows the email branches. changeRegisterType only ever flips it
     * between 1 and 2.
     */
    int mRegisterType = 1;//1手机2邮箱

    @Override
    protected void alreadyPrepared() {
        mAccount = AC.accountMgr();
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Bind(R.id.verifyCheck)
    private void verifyCheck(final TextView view) {
        final String userLogin = mUserLogin.getText().toString().trim();
        if (TextUtils.isEmpty(userLogin)) {
            mUserLogin.setError("用户名不能为空");
            return;
        }
        if(mRegisterType==1){
            if(!Utils.isPhoneNumber(userLogin)){
                mUserLogin.setError("必须是手机号");
                return;
            }
        }else{
            if(!userLogin.contains("@")){
                mUserLogin.setError("必须是邮箱");
                return;
            }
        }

        // The button is disabled before the network call to stop repeated requests. Every failure
        // path below enables it again. On success it stays disabled until the countdown ends.
        view.setEnabled(false);
        //1.检查账号是否存在
        mAccount.checkExist(userLogin, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean b) {
                if (!b) {
                    //2.获取验证码
                    getVerify(userLogin,view);
                }else{
                    N.showShort(RegisterActivity.this,"该账号已被注册");
                    view.setEnabled(true);
                }
            }

            @Override
            public void error(ACException e) {
                N.showShort(RegisterActivity.this, e.getMessage());
                view.setEnabled(true);
            }
        });
    }

    private void getVerify(String userLogin,final TextView view){
        // Sends a code to the account that checkExist has just reported as unused.
        mAccount.sendVerifyCode(userLogin, 1, new VoidCallback() {
            @Override
            public void success() {
                N.showShort(RegisterActivity.this, "验证码发送成功");
                // Counts from 60 down to 0 over 60000 ms with a linear interpolator, so the label
                // drops by about one per second; 30 seconds in, it shows 30. When the animation
                // ends the label resets and the button is enabled again.
                final ValueAnimator animator = ValueAnimator.ofInt(60,0);
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(60000);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setText("获取验证码");
                        view.setEnabled(true);
                    }
                });
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        view.setText(String.format(Locale.getDefault(),"重新获取(%ds)",animation.getAnimatedValue()));
                    }
                });
                animator.start();
            }

            @Override
            public void error(ACException e) {
                N.showShort(RegisterActivity.this, e.getMessage());
                view.setEnabled(true);
            }
        });
    }

    @Bind(R.id.register)
    private void registerCheck(View v) {
        final String userLogin = mUserLogin.getText().toString().trim();
        final String verify = mVerify.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userLogin)) {
            mUserLogin.setError("用户名不能为空");
            return;
        }
        if(mRegisterType==1){
            if(!Utils.isPhoneNumber(userLogin)){
                mUserLogin.setError("必须是手机号");
                return;
            }
        }else{
            if(!userLogin.contains("@")){
                mUserLogin.setError("必须是邮箱");
                return;
            }
        }

        if (TextUtils.isEmpty(verify)) {
            mVerify.setError("验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPassword.setError("密码不能为空");
            return;
        }
        //3.校验验证码
        mAccount.checkVerifyCode(userLogin, verify, new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean b) {
                if (b) {
                    //4.验证码正确则执行注册
                    register(userLogin, password, verify);
                } else {
                    N.showShort(RegisterActivity.this, "验证码错误");
                }
            }

            @Override
            public void error(ACException e) {
                N.showShort(RegisterActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Exactly one of phone and email carries the Base64 account, chosen by mRegisterType; the
     * other stays an empty string. The password and code are Base64-encoded the same way.
     */
    private void register(final String loginName, String password, String verifyCode) {
        String phone="";
        String email="";
        if(mRegisterType==1) {
             phone = Base64.encodeToString(loginName.getBytes(), Base64.NO_WRAP);
        }else {
             email = Base64.encodeToString(loginName.getBytes(), Base64.NO_WRAP);
        }
        DCPServiceUtils.EncryptedRegister(
                phone,
                email,
                Base64.encodeToString(password.getBytes(), Base64.NO_WRAP),
                Base64.encodeToString(verifyCode.getBytes(), Base64.NO_WRAP),
                new PayloadCallbackAdapter<ACUserInfo>() {
                    @Override
                    public void success(ACUserInfo acUserInfo) {
                        super.success(acUserInfo);
                        // A non-null reply counts as success: a toast is shown and this screen
                        // closes, returning to the previous one.
                        if (acUserInfo != null) {
                            N.showShort(RegisterActivity.this, "注册成功");
                            System.out.println(acUserInfo.toString());
                            finish();
                        } else {
                            dismissLoading();
                        }
                    }

                    @Override
                    public void error(ACException e) {
                        super.error(e);
                        dismissLoading();
                    }
                }
        );
    }

    @Bind(R.id.changePasswordVisible)
    private void changePasswordVisible(ImageView view) {
        mPassword.setInputType(mPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        mPassword.setSelection(mPassword.length());
        view.setImageResource(mPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) ? R.drawable.icon_eye_selected : R.drawable.icon_eye_default);
    }

    @Bind(R.id.switchMethod)
    private void changeRegisterType(TextView view){
        mUserLogin.setText(null);
        mRegisterType=mRegisterType==1?2:1;
        if(mRegisterType==1){
            view.setText("使用邮箱注册");
            mUserLogin.setHint("请输入手机号");
        }else{
            view.setText("使用手机注册");
            mUserLogin.setHint("请输入邮箱");
        }
    }

    @Bind(R.id.tv_select_means_login)
    private void toLogin() {
        finish();
    }
}
