/*
 * Password reset screen. getVerify first asks the cloud whether the typed account exists. Only if
 * it does is a verification code sent to it, followed by the same 60-second countdown used
 * elsewhere. Every failure along the way enables the button again. A toggle switches the password
 * field between hidden and visible input. commit checks the three fields in order and passes
 * account, new password and code to resetPassword, closing the screen on success.
 */
package com.melnovex.smartlock.user.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.FastActivity;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;
import com.melnovex.smartlock.common.utils.VoidCallbackAdapter;

import java.util.Locale;

/**********
 * 这个类的作用：忘记密码界面
 **********/
@ContentView(R.layout.act_forgotpass)
public class ForgotPassActivity extends FastActivity{
    @Bind(R.id.titleBar)
    TitleBar mTitleBar;
    @Bind(R.id.userLogin)
    EditText mUserlogin;
    @Bind(R.id.verify)
    EditText mVerify;
    @Bind(R.id.password)
    EditText mPassword;

    @Override
    protected void alreadyPrepared() {
        mTitleBar.getTitle().setText("忘记密码");
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Bind(R.id.getVerify)
    private void getVerify(final TextView textView){
        // Read without trimming, so any spaces typed around the account are passed to checkExist
        // as they are.
        final String phone=mUserlogin.getText().toString();
        if(TextUtils.isEmpty(phone))
            mUserlogin.setError("账号不能为空");
        else{
            // Disabled for the whole nested chain. It comes back on four paths: account missing,
            // checkExist error, sendVerifyCode error, or the end of the countdown.
            textView.setEnabled(false);
            AC.accountMgr().checkExist(phone, new PayloadCallbackAdapter<Boolean>(){
                @Override
                public void success(Boolean aBoolean) {
                    super.success(aBoolean);
                    if(aBoolean) {
                        // Nested inside the existence check, so a code is only requested for an
                        // account the server confirmed.
                        AC.accountMgr().sendVerifyCode(phone, 1, new VoidCallbackAdapter(){
                            @Override
                            public void success() {
                                // Counts from 60 to 0 over 60 s, about one step per second, for
                                // example 重新获取(45s) after 15 s.
                                ValueAnimator animator = ValueAnimator.ofInt(60, 0);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.setDuration(60000);
                                animator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        textView.setText("获取验证码");
                                        textView.setEnabled(true);
                                    }
                                });
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        textView.setText(String.format(Locale.getDefault(), "重新获取(%ds)", animation.getAnimatedValue()));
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
                    }else {
                        N.showShort(ForgotPassActivity.this,"账号不存在");
                        textView.setEnabled(true);
                    }
                }
                @Override
                public void error(ACException e) {
                    super.error(e);
                    textView.setEnabled(true);
                }
            });
        }
    }

    @Bind(R.id.passwordVisible)
    private void changePasswordVisible(ImageView imageView){
        // If the current type is exactly TEXT|VISIBLE_PASSWORD, it switches to TEXT|PASSWORD. Any
        // other type, including whatever the layout set at first, switches to visible.
        mPassword.setInputType(mPassword.getInputType()==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)?(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD):(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
        mPassword.setSelection(mPassword.length());                                                  //光标移到末尾
        // The icon is chosen from the type after the switch, so the selected eye always goes with
        // visible text.
        imageView.setImageResource(mPassword.getInputType()==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)?R.drawable.icon_eye_selected:R.drawable.icon_eye_default);
    }

    @Bind(R.id.commit)
    private void commit(){
        final String login=mUserlogin.getText().toString().trim();
        final String password=mPassword.getText().toString().trim();
        String verify=mVerify.getText().toString().trim();

        // Only the first empty field, checked in the order account, password, code, gets an error
        // mark. Nothing is sent until all three are filled.
        if(TextUtils.isEmpty(login))
            mUserlogin.setError("手机号不能为空");
        else if(TextUtils.isEmpty(password))
            mPassword.setError("密码不能为空");
        else if(TextUtils.isEmpty(verify))
            mVerify.setError("验证码不能为空");
        else{
            // The ACUserInfo returned is not used. Only success is overridden, so failures fall to
            // the adapter's default error and the screen stays open.
            AC.accountMgr().resetPassword(login, password, verify, new PayloadCallbackAdapter<ACUserInfo>(){
                @Override
                public void success(ACUserInfo userInfo) {
                    N.showShort(ForgotPassActivity.this,"密码修改成功");
                    finish();
                }
            });
        }
    }
}
