/*
 * Keeps the user behind a fingerprint scan that starts as soon as the screen is ready, and shows
 * the user's nickname and avatar fetched from the server. The scan runs through FingerPrintUtils
 * with a dialog. Success resets the failure count in "error_finger" and either returns to the
 * caller or opens MainActivity, depending on the "isFromOther" extra. Five failures in a row, the
 * system lockout and the logout button all lead to logout, which clears the lock settings that
 * SetSafetyActivity reads and opens the login screen.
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
import android.view.KeyEvent;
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
import com.melnovex.smartlock.user.User;
import com.melnovex.smartlock.user.bean_model.ResponseUserInfo;
import com.melnovex.smartlock.user.view.CustomDialog;
import com.melnovex.smartlock.user.view.FingerPrintUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

/**
 * Fingerprint gate screen. Back acts like Home, so the only ways out are a successful scan or
 * logging out. A fifth failed scan or the lockout error also logs out.
 */
@ContentView(R.layout.act_switch_finger_validate)

public class SwitchFingerValidateActivity extends FastActivity {
    @Bind(R.id.finger_linear)
    LinearLayout finger_linear;
    @Bind(R.id.logout)
    LinearLayout logout;
    @Bind(R.id.avatar)
    ImageView mAvatar;
    @Bind(R.id.name)
    TextView mName;

    private Context context;
    /**
     * Set for each scan in beginValidate and read by the scan callbacks, the cancel button and
     * stopFingerListen; it is null until a scan starts.
     */
    private CancellationSignal cancellationSignal;             //停止指纹识别
    /**
     * Assigned right after the scan listener is set. The scan callbacks dismiss it and write the
     * remaining tries into it.
     */
    CustomDialog.Builder builder;                                      //dialog
    private FingerPrintUtils fingerPrintUtils;
    /**
     * Replaced by the "isFromOther" extra when there is one. After success, "true" just finishes
     * back to the caller and "false" opens MainActivity. Only these two values are acted on.
     */
    String isFromOther = "false";

    @Override
    protected void alreadyPrepared() {
        context = this;
        fingerPrintUtils = new FingerPrintUtils(context);
        // The profile requests report back through callbacks, so the scan below starts without
        // waiting for the name or avatar.
        initUserInfo();
        // hasExtra is checked first so the default "false" stays when the caller sends no extra.
        if (getIntent().hasExtra("isFromOther"))
            isFromOther = getIntent().getStringExtra("isFromOther");
        beginValidate(finger_linear);
    }

    private void initUserInfo() {
        ACRequest.create("GetMyInfo")
                .start(new ServerPayload<ResponseUserInfo>() {

                    @Override
                    public void serverSuccess(Response<ResponseUserInfo> response) {
                        ResponseUserInfo payload = response.payload;
                        mName.setText(payload.nickname);
                    }
                });
        AC.accountMgr().getUserProfile(new PayloadCallbackAdapter<ACObject>() {
            @Override
            public void success(ACObject acObject) {
                final User user = new User(acObject);
                // The avatar URL from the profile is loaded as a Bitmap, and the bundled
                // head_image is shown if loading fails.
                Glide.with(context).load(user.getAvatar()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        mAvatar.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        mAvatar.setImageResource(R.drawable.head_image);
                    }
                });
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) //让键等同于home键
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // Returning false without calling super skips the default Back handling, so the
            // activity is not finished. The home screen opens and the gate stays on the stack.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Bind(R.id.linear_finger)
    private void beginValidate(LinearLayout where) {
        // Below API 23, or without the fingerprint permission, no scan starts and nothing is
        // shown. Missing hardware is also silent, while a missing secure lock screen or no
        // enrolled fingerprint shows a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    // 没有指纹硬件时不做提示
                } else if (!keyguardManager.isKeyguardSecure()) {
                    N.showShort(context, "请开启锁屏密码，并录入指纹后再尝试指纹解锁");
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    N.showShort(context, "请录入至少一个指纹信息后再尝试指纹解锁");
                } else {
                    cancellationSignal = new CancellationSignal();
                    fingerPrintUtils.setFingerPrintListener(fingerprintManager
                            , cancellationSignal
                            , new FingerprintManager.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                    super.onAuthenticationError(errMsgId, errString);
                                    switch (errMsgId) {
                                        // Unlike the settings screen, the lockout here forces a
                                        // logout instead of just closing the dialog.
                                        case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                                            N.showShort(context, "指纹验证功能已被系统锁定，请重新登录");
                                            cancellationSignal.cancel();
                                            builder.dismiss();
                                            logout();
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    // The failure counter goes back to 0 before leaving, so the
                                    // next visit starts with the full five tries.
                                    builder.dismiss();
                                    SaveUtil.saveToSp(context, "error_finger", 0);
                                    new LockUtil(context).nojump();
                                    if (isFromOther.equals("true")) {
                                        finish();
                                    } else if (isFromOther.equals("false")) {
                                        startActivity(new Intent(context, MainActivity.class));
                                        finish();
                                    }

                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    // Counting works as on the settings screen but uses the key
                                    // "error_finger". A missing value reads as "null" and becomes
                                    // 1, leaving four tries. Stored 2 becomes 3 and shows 5 - 3 =
                                    // 2 tries left. Stored 4 becomes 5, which resets the key to 0,
                                    // stops the scan and logs out. Failures reported after the
                                    // scan was cancelled are ignored.
                                    if (!cancellationSignal.isCanceled()) {
                                        if (("" + SaveUtil.getFromSp(context, "error_finger")).equals("null")) {
                                            SaveUtil.saveToSp(context, "error_finger", 1);
                                            builder.setErrorMessage("还可以再尝试4次");
                                        } else {
                                            int error = Integer.parseInt("" + SaveUtil.getFromSp(context, "error_finger")) + 1;
                                            if (error == 5) {
                                                SaveUtil.saveToSp(context, "error_finger", 0);
                                                cancellationSignal.cancel();//关闭指纹监听
                                                logout();
                                            } else {
                                                SaveUtil.saveToSp(context, "error_finger", error);
                                                error = 5 - Integer.parseInt("" + SaveUtil.getFromSp(context, "error_finger"));
                                                builder.setErrorMessage("还可以再尝试" + error + "次");
                                            }
                                        }
                                    }
                                }
                            });
                    // 提示用户验证指纹
                    builder = new CustomDialog.Builder(context);
                    builder.setMessage("\"金指码\"触控ID");
                    // Cancel stops the scan and closes the dialog but leaves the gate screen open.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancellationSignal.cancel();

                        }
                    });
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Cancels the current scan and drops the signal, so a scan must have been started by
     * beginValidate before this is called.
     */
    public void stopFingerListen() {
        cancellationSignal.cancel();
        cancellationSignal = null;
    }


    @Bind(R.id.logout)
    private void logout() {
        // The three lock keys are cleared first, so after the next sign-in SetSafetyActivity shows
        // both switches off: an empty "switch_pass_no" has length 0, not 6.
        SaveUtil.saveToSp(context, "switch_pass", "false");
        SaveUtil.saveToSp(context, "switch_pass_no", "");
        SaveUtil.saveToSp(context, "switch_finger", "false");

        // The push alias for the user id is removed under the "ablecloud" alias type. A
        // NumberFormatException is only printed and the sign-out continues.
        try {
            PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
            mPushAgent.deleteAlias(Long.toString(AC.accountMgr().getUserId()), "ablecloud", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    System.out.println("um align remove:" + b + "," + s);
                }
            });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The cloud account is signed out and the app's activity stack is cleared before
        // LoginActivity is started.
        AC.accountMgr().logout();
        AppApplication.mInstance.getActivityStack().clear();

        startActivity(LoginActivity.class);
    }
}
