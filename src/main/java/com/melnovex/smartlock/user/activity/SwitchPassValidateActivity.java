/*
 * Lock screen that lets the user continue only after a fingerprint match or after entering the
 * password stored under "switch_pass_no". alreadyPrepared starts loading the nickname and avatar
 * and reads "isFromOther". When "hasFingerValidate" is "true" it opens the fingerprint dialog;
 * otherwise, or when fingerprint proves unusable or the dialog is cancelled, the keyboard is shown
 * and the password listener is set. Failures are counted in the "error_finger" and "error_pass"
 * preferences, and the fifth one resets the count and calls logout. On success the counter resets,
 * LockUtil.nojump runs and the screen finishes, opening MainActivity first when "isFromOther" is
 * "false".
 */
package com.melnovex.smartlock.user.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.service.ACObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fastlib.annotation.Bind;
import com.fastlib.annotation.ContentView;
import com.fastlib.app.FastActivity;
import com.fastlib.db.SaveUtil;
import com.fastlib.utils.N;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.PayloadCallbackAdapter;
import com.melnovex.smartlock.common.utils.ServerPayload;
import com.melnovex.smartlock.home.activity.MainActivity;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.home.view.PasswordInputView;
import com.melnovex.smartlock.user.User;
import com.melnovex.smartlock.user.bean_model.ResponseUserInfo;
import com.melnovex.smartlock.user.view.AlertCustomDialog;
import com.melnovex.smartlock.user.view.CustomDialog;
import com.melnovex.smartlock.user.view.FingerPrintUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.yescpu.keyboardchangelib.KeyboardChangeListener;

import java.util.Timer;
import java.util.TimerTask;

@ContentView(R.layout.act_switch_pass_validate)
public class SwitchPassValidateActivity extends FastActivity implements PasswordInputView.OnFinishListener, KeyboardChangeListener.KeyBoardListener {
    @Bind(R.id.avatar)
    ImageView mAvatar;
    @Bind(R.id.name)
    TextView mName;
    @Bind(R.id.password_view)
    PasswordInputView passwordInputView;
    @Bind(R.id.pass_tips)
    TextView pass_tips;
    @Bind(R.id.pass_top_warn)
    TextView pass_top_warn;
    @Bind(R.id.finger_unlock)
    LinearLayout finger_unlock;
    @Bind(R.id.logout)
    TextView logout;
    @Bind(R.id.taihou)
    LinearLayout mKeyboardSpace; //由于输入框被顶起而预留的位置
    private Context context;
    CustomDialog.Builder builder;      //声明 继承父类的一个自定义的dialog
    FingerPrintUtils fingerPrintUtils;  //指纹工具类
    private CancellationSignal cancellationSignal; //取消指纹识别时调用取消的方法
    /**
     * Stays "false" when the extra is absent; a value other than "true" or "false" means a
     * successful check neither finishes nor opens MainActivity.
     */
    String isFromOther = "false";   //为true时验证通过后直接关闭此页面
    private KeyboardChangeListener mKeyboardChangeListener;
    AlertCustomDialog.Builder builder_alert;   //声明  继承父类的一个自定义的带两个按钮的dialog


    /**
     * Only message 0 is handled, and it is posted 200 ms after each wrong password.
     */
    Handler handler = new Handler() {  //延迟清空输入框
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
        context = this;
        initUserInfo();
        // Without the extra, the "false" default keeps the open-MainActivity path after success.
        if (getIntent().hasExtra("isFromOther"))
            isFromOther = getIntent().getStringExtra("isFromOther");
        fingerPrintUtils = new FingerPrintUtils(context); //实例化
        // Keyboard show and hide events arrive at onKeyboardChange, which toggles the spacer view.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);

        // Calling equals on the "true" literal means a missing extra simply selects the password
        // path.
        if ("true".equals(getIntent().getStringExtra("hasFingerValidate"))) {
            finger_unlock.setVisibility(View.VISIBLE);
            initFingerLock();
        } else {
            finger_unlock.setVisibility(View.GONE);
            autoKeyBoard();
            initListener();
        }
    }

    /**
     * 指纹锁定
     */
    private void initFingerLock() {
        // Fingerprint checks need API 23 or later and a granted USE_FINGERPRINT permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                FingerprintManager mFingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                // Each unusable case (no sensor, no secure lock screen, no enrolled finger) shows
                // a toast and falls back to the password keyboard and listener.
                if (!mFingerprintManager.isHardwareDetected()) {
                    N.showShort(context, "您的系统暂不支持指纹验证");
                    autoKeyBoard();
                    initListener();
                } else {
                    KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                    if (!mKeyguardManager.isKeyguardSecure()) {
                        N.showShort(context, "请开启锁屏密码，并录入指纹后再尝试指纹解锁");
                        autoKeyBoard();
                        initListener();
                    } else {
                        if (!mFingerprintManager.hasEnrolledFingerprints()) {
                            N.showShort(context, "请录入至少一个指纹信息后再尝试指纹解锁");
                            autoKeyBoard();
                            initListener();
                        } else {
                            // A fresh signal is created on every call, so reopening through
                            // fingerUnlock starts with an uncancelled one.
                            cancellationSignal = new CancellationSignal();
                            fingerPrintUtils.setFingerPrintListener(mFingerprintManager, cancellationSignal, new FingerprintManager.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                    super.onAuthenticationError(errMsgId, errString);
                                    // Only the system lockout error is acted on, by cancelling the
                                    // listener, closing the dialog and logging out; other error
                                    // codes change nothing.
                                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                        N.showShort(context, "指纹验证功能已被系统锁定，请重新登录");
                                        cancellationSignal.cancel();
                                        builder.dismiss(); //关闭弹出框
                                        logout();
                                    }
                                }

                                @Override
                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    builder.dismiss(); //关闭弹出框
                                    // A success resets the fingerprint failure count to 0 and
                                    // leaves "error_pass" unchanged.
                                    SaveUtil.saveToSp(context, "error_finger", 0);
                                    new LockUtil(context).nojump();

                                    if (isFromOther.equals("true")) {  //验证通过后直接关闭此页面
                                        finish();
                                    } else if (isFromOther.equals("false")) { //验证通过后跳转到首页
                                        startActivity(new Intent(context, MainActivity.class));
                                        finish();
                                    }

                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    // Failures reported after the signal was cancelled are not
                                    // counted.
                                    if (!cancellationSignal.isCanceled()) {
                                        // This matches when getFromSp returns null, since null
                                        // concatenated with "" is the string "null"; the first
                                        // failure then stores 1 and reports 4 tries left.
                                        if ((SaveUtil.getFromSp(context, "error_finger") + "").equals("null")) {
                                            SaveUtil.saveToSp(context, "error_finger", 1);
                                            builder.setErrorMessage("还可以再尝试4次");
                                        } else {  //曾经有过验证
                                            //錯誤次數自加1
                                            int countFinger = Integer.parseInt(SaveUtil.getFromSp(context, "error_finger") + "") + 1;
                                            // For example, a stored 3 gives countFinger 4, which
                                            // is saved and shown as 5 - 4 = 1 try left, while a
                                            // stored 4 gives 5, which resets the count to 0 and
                                            // logs out.
                                            if (countFinger == 5) {   //错误5次
                                                SaveUtil.saveToSp(context, "error_finger", 0);
                                                cancellationSignal.cancel();//关闭指纹监听
                                                builder.dismiss();
                                                logout();
                                            } else {
                                                SaveUtil.saveToSp(context, "error_finger", countFinger);
                                                int countFinger2 = 5 - Integer.parseInt(SaveUtil.getFromSp(context, "error_finger") + "");
                                                builder.setErrorMessage("还可以再尝试" + countFinger2 + "次");
                                            }
                                        }
                                    }
                                }
                            });
                            // The callbacks above read builder when they run, and it is assigned
                            // here right after they are registered.
                            builder = new CustomDialog.Builder(context);
                            builder.setMessage("\"金指码\"触控ID");
                            // Cancel closes the dialog, switches to password entry and cancels the
                            // signal, so onAuthenticationFailed ignores any later failures.
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    autoKeyBoard();
                                    initListener();
                                    cancellationSignal.cancel();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取焦点并弹出软件盘
     */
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
     * 获取用户相关信息
     */
    private void initUserInfo() {
        // Two independent async requests run here: "GetMyInfo" fills the nickname and the account
        // profile supplies the avatar, and either may complete first.
        ACRequest.create("GetMyInfo").start(new ServerPayload<ResponseUserInfo>() {
            @Override
            public void serverSuccess(Response<ResponseUserInfo> response) {
                ResponseUserInfo info = response.payload;
                mName.setText(info.nickname);
            }
        });

        AC.accountMgr().getUserProfile(new PayloadCallbackAdapter<ACObject>() {
            @Override
            public void success(ACObject acObject) {
                User user = new User(acObject);
                // The avatar is loaded as a Bitmap and set directly on the ImageView through a
                // SimpleTarget.
                Glide.with(context).load(user.getAvatar()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mAvatar.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        //头像加载失败默认图片
                        mAvatar.setImageResource(R.drawable.head_image);
                    }
                });
            }
        });
    }

    /**
     * 初始化控件，设置监听
     */
    private void initListener() {
        passwordInputView.setOnFinishListener(this);
    }

    /**
     * 获取到输入框密码，进行输入后续的判断操作
     */
    @Override
    public void setOnPasswordFinished() {
        // Entries shorter than getMaxPasswordLength are ignored.
        if (passwordInputView.getOriginText().length() == passwordInputView.getMaxPasswordLength()) {
            String inputPass = passwordInputView.getOriginText();
            builder_alert = new AlertCustomDialog.Builder(context);
            builder_alert.setNegativeButton("再试一次", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    autoKeyBoard();
                    passwordInputView.setText("");
                }
            });
            //如果密码验证通过
            if ((SaveUtil.getFromSp(context, "switch_pass_no") + "").equals(inputPass)) {
                // Success clears the tip and resets only the password failure count before
                // LockUtil.nojump and the navigation below.
                pass_tips.setVisibility(View.GONE);
                SaveUtil.saveToSp(context, "error_pass", 0);
                new LockUtil(context).nojump();
                if (isFromOther.equals("true")) {  //验证通过后直接关闭此页面
                    finish();
                } else if (isFromOther.equals("false")) { //验证通过后跳转到首页
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                }
            }
            //密码验证失败
            else {
                pass_tips.setVisibility(View.VISIBLE);    //pass_tips的显示
                pass_top_warn.setText("请重新输入解锁密码");
                // A null stored count, which reads as "null" after concatenation, means no earlier
                // failure, so 1 is stored and 4 tries are reported.
                if ((SaveUtil.getFromSp(context, "error_pass") + "").equals("null")) {
                    SaveUtil.saveToSp(context, "error_pass", 1);
                    pass_tips.setText("密码错误，您还可以尝试4次");
                } else {  //曾经有过验证
                    //錯誤次數自加1
                    int countPass = Integer.parseInt(SaveUtil.getFromSp(context, "error_pass") + "") + 1;
                    // For example, a stored 2 gives countPass 3, which is saved and shown as 5 - 3
                    // = 2 tries left, while a stored 4 gives 5, which resets the count to 0 and
                    // logs out.
                    if (countPass == 5) {   //错误5次
                        SaveUtil.saveToSp(context, "error_pass", 0);
                        logout();
                    } else {
                        SaveUtil.saveToSp(context, "error_pass", countPass);
                        int countPass2 = 5 - Integer.parseInt(SaveUtil.getFromSp(context, "error_pass") + "");
                        pass_tips.setText("密码错误，您还可以尝试" + countPass2 + "次");
                    }
                }
                // This runs for every wrong entry, including the one that triggers logout, and
                // clears the field 200 ms later.
                handler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    /**
     * Bound to the finger_unlock view; each call rebuilds the cancellation signal, the callbacks
     * and the dialog.
     */
    @Bind(R.id.finger_unlock)
    protected void fingerUnlock() {   //调起指纹
        initFingerLock();
    }

    /**
     * Reached from the logout view binding, the fingerprint lockout error and the fifth failed
     * attempt of either kind. It first clears the stored switch settings, then removes the push
     * alias keyed by the account id, logs out of the cloud account, clears the application's
     * activity stack and opens LoginActivity.
     */
    @Bind(R.id.logout)
    private void logout() {
        //退出时清除switch
        SaveUtil.saveToSp(context, "switch_pass", "false");
        SaveUtil.saveToSp(context, "switch_pass_no", "");
        SaveUtil.saveToSp(context, "switch_finger", "false");
        try {
            // The alias-removal result is only printed, and logout goes on without waiting for it.
            PushAgent.getInstance(getApplicationContext()).deleteAlias(Long.toString(AC.accountMgr().getUserId()), "ablecloud", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    System.out.println("um align remove:" + b + "," + s);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        AC.accountMgr().logout();
        AppApplication.mInstance.getActivityStack().clear();
        startActivity(LoginActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下返回主页
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back opens the launcher home screen in a new task and returns false without calling
            // super.onKeyDown; other keys fall through to the superclass.
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // The spacer is visible only while the soft keyboard is shown.
        if (isShow) {
            mKeyboardSpace.setVisibility(View.VISIBLE);
        } else {
            mKeyboardSpace.setVisibility(View.GONE);
        }

    }
}
