/*
 * Shows two security switches, a password lock and a fingerprint lock, whose on/off state is kept
 * in shared preferences under "switch_pass" and "switch_finger". On every resume the switches are
 * redrawn from those keys, so a change made on another screen shows up when the user comes back. A
 * tap on the password switch only hands off to SwitchPassActivity, passing the stored value. A tap
 * on the fingerprint switch runs a system fingerprint scan behind a dialog, and only a successful
 * scan flips the stored value. A fifth failed scan in a row logs the user out.
 */
package com.melnovex.smartlock.user.activity;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.accloud.cloudservice.AC;
import com.fastlib.db.SaveUtil;
import com.fastlib.utils.N;
import com.fastlib.widget.TitleBar;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.home.view.LockUtil;
import com.melnovex.smartlock.user.view.CustomDialog;
import com.melnovex.smartlock.user.view.FingerPrintUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

public class SetSafetyActivity extends BaseSetSafetyActivity {

    public Switch switch_pass;
    Switch switch_finger;
    TitleBar mTitleBar;
    FingerPrintUtils fingerPrintUtils;
    /**
     * Created anew for each scan in fingerSettings and kept so the dialog, the scan callbacks and
     * onDestroy can stop that scan; it is null until the first scan.
     */
    private CancellationSignal cancellationSignal;
    private Context context;
    /**
     * Assigned in fingerSettings right after the scan listener is set, and read by the scan
     * callbacks only when they fire, so they close and update the dialog of the current scan.
     */
    CustomDialog.Builder builder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.act_set_safety);
        initView();
        // Listeners are attached here, before onResume runs setDefaultStatus, so the switch states
        // set there already reach the listeners.
        initChange();
    }

    public void initView() {
        switch_pass = findViewById(R.id.switch_pass);
        switch_finger = findViewById(R.id.switch_finger);
        mTitleBar = findViewById(R.id.titleBar);
        fingerPrintUtils = new FingerPrintUtils(context);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initChange() {
        switch_pass.setOnCheckedChangeListener(passListener);

        switch_finger.setOnCheckedChangeListener(fingerListener);
    }

    CompoundButton.OnCheckedChangeListener passListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is true only while the user is touching the switch. A tap opens
            // SwitchPassActivity with the stored "switch_pass" value and saves nothing here. A
            // programmatic setChecked, as in setDefaultStatus, takes the else branch and writes
            // the new state to "switch_pass".
            if (switch_pass.isPressed()) {
                Intent intent = new Intent(context, SwitchPassActivity.class);
                // The stored value is joined to an empty string before comparing, so a null value
                // reads as "null" and is passed on as "false".
                if (("" + SaveUtil.getFromSp(SetSafetyActivity.this, "switch_pass")).equals("true")) {
                    intent.putExtra("switch_pass_status", "true");
                } else {
                    intent.putExtra("switch_pass_status", "false");
                }
                startActivity(intent);
            } else {
                if (isChecked) {
                    SaveUtil.saveToSp(context, "switch_pass", "true");
                } else {
                    SaveUtil.saveToSp(context, "switch_pass", "false");
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener fingerListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only taps are handled. Turning the switch on always leads to a scan. Turning it off
            // leads to a scan when isSupportFinger() returns 1, and stores "false" with no scan
            // when it returns 2.
            if (switch_finger.isPressed()) {
                if (switch_finger.isChecked()) {
                    fingerSettings();
                } else {
                    if (fingerPrintUtils.isSupportFinger() == 1) {
                        fingerSettings();
                    } else if (fingerPrintUtils.isSupportFinger() == 2) {
                        SaveUtil.saveToSp(context, "switch_finger", "false");
                    } else {
                        fingerPrintUtils.isSupportFinger();
                    }
                }
            }
        }
    };

    public void fingerSettings() {
        // Fingerprint APIs need API 23 (M). On older systems, and when the hardware, secure lock
        // screen or enrolled fingerprint check fails, a toast is shown and the switch is set back
        // to off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    N.showShort(context, "您的系统暂不支持指纹验证");
                    switch_finger.setChecked(false);
                } else if (!keyguardManager.isKeyguardSecure()) {
                    N.showShort(context, "请开启锁屏密码，并录入指纹后尝试");
                    switch_finger.setChecked(false);
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    N.showShort(context, "请录入至少一个指纹信息后尝试");
                    switch_finger.setChecked(false);
                } else {
                    // A fresh signal is made for each scan, because a CancellationSignal stays
                    // cancelled once cancel() has been called.
                    cancellationSignal = new CancellationSignal();
                    fingerPrintUtils.setFingerPrintListener(fingerprintManager
                            , cancellationSignal
                            , new FingerprintManager.AuthenticationCallback() {
                                @Override
                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                    super.onAuthenticationError(errMsgId, errString);
                                    // Only the lockout is handled. It stops the scan, closes the
                                    // dialog and sets the switch back to the stored value. Other
                                    // codes leave everything as it is.
                                    switch (errMsgId) {
                                        case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                                            N.showShort(context, "指纹" + errString);
                                            cancellationSignal.cancel();

                                            builder.dismiss();
                                            if (("" + SaveUtil.getFromSp(context, "switch_finger")).equals("true")) {
                                                switch_finger.setChecked(true);
                                            } else {
                                                switch_finger.setChecked(false);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                    super.onAuthenticationSucceeded(result);
                                    // Success toggles the stored value instead of reading the
                                    // switch: a stored "true" becomes "false" and any other value
                                    // becomes "true", with the switch set to match. The failure
                                    // counter goes back to 0, so the next failure starts again at
                                    // 1.
                                    builder.dismiss();
                                    SaveUtil.saveToSp(context, "error_finger_inner", 0);
                                    if (("" + SaveUtil.getFromSp(context, "switch_finger"))
                                            .equals("true")) {
                                        switch_finger.setChecked(false);
                                        SaveUtil.saveToSp(context, "switch_finger", "false");
                                    } else {
                                        switch_finger.setChecked(true);
                                        SaveUtil.saveToSp(context, "switch_finger", "true");
                                    }
                                }

                                @Override
                                public void onAuthenticationFailed() {
                                    super.onAuthenticationFailed();
                                    // A failed scan first puts the switch back to its stored
                                    // state, because the tap has already moved it.
                                    if (("" + SaveUtil.getFromSp(context, "switch_finger")).equals("true")) {
                                        switch_finger.setChecked(true);
                                    } else {
                                        switch_finger.setChecked(false);
                                    }
                                    // Failures are counted in "error_finger_inner", a key separate
                                    // from the gate screen's "error_finger". A missing value reads
                                    // as "null", which sets the count to 1 and leaves four tries.
                                    // Otherwise the count goes up by one: stored 3 gives 4, which
                                    // is saved and shows 5 - 4 = 1 try left. Stored 4 gives 5,
                                    // which resets the count to 0, stops the scan and logs out.
                                    if (!cancellationSignal.isCanceled()) {
                                        if (("" + SaveUtil.getFromSp(context, "error_finger_inner")).equals("null")) {
                                            SaveUtil.saveToSp(context, "error_finger_inner", 1);
                                            builder.setErrorMessage("还可以再尝试4次");
                                        } else {
                                            int error = Integer.parseInt("" + SaveUtil.getFromSp(context, "error_finger_inner")) + 1;
                                            if (error == 5) {
                                                SaveUtil.saveToSp(context, "error_finger_inner", 0);
                                                cancellationSignal.cancel();//关闭指纹监听
                                                logout();
                                            } else {
                                                SaveUtil.saveToSp(context, "error_finger_inner", error);
                                                error = 5 - Integer.parseInt("" + SaveUtil.getFromSp(context, "error_finger_inner"));
                                                builder.setErrorMessage("还可以再尝试" + error + "次");
                                            }
                                        }
                                    }
                                }
                            });

                    // 提示用户验证指纹
                    builder = new CustomDialog.Builder(context);
                    builder.setMessage("\"金指码\"触控ID");
                    // Cancel closes the dialog, puts the switch back to the stored value and stops
                    // the scan, so nothing is saved.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (("" + SaveUtil.getFromSp(context, "switch_finger")).equals("true")) {
                                switch_finger.setChecked(true);
                            } else {
                                switch_finger.setChecked(false);
                            }
                            cancellationSignal.cancel();

                        }
                    });
                    builder.create().show();
                }
            }
        } else {
            N.showShort(context, "您的系统暂不支持指纹验证");
            switch_finger.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a fingerprint scan whose dialog was still open.
        if (cancellationSignal != null)
            cancellationSignal.cancel();
    }

    /**
     * Removes the push alias tied to the current user id, signs out of the cloud account, clears
     * the app's activity stack and opens LoginActivity. Unlike the gate screen's logout, it leaves
     * the switch keys in preferences unchanged.
     */
    private void logout() {
        // A NumberFormatException from the alias removal is only printed, and the sign-out below
        // still runs.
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
        AC.accountMgr().logout();
        AppApplication.mInstance.getActivityStack().clear();

        Intent intent_main = new Intent(context, LoginActivity.class);
        startActivity(intent_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startValid runs before the switches are redrawn on every resume, including the return
        // from SwitchPassActivity after a tap on the password switch.
        startValid(); //验证
        setDefaultStatus();

    }

    public void startValid() {
        new LockUtil(this).jump();
    }

    /**
     * 设置默认的开关
     */
    public void setDefaultStatus() {
        // Both branches give the same result: the password switch shows on only when the stored
        // "switch_pass_no" has exactly 6 characters. A null value reads as "null", which has
        // length 4, so the switch shows off. Each setChecked here reaches passListener's else
        // branch, which writes "switch_pass" to match what is shown.
        if (("" + SaveUtil.getFromSp(this, "switch_pass")).equals("true")) {   //整个的开关默认是false
            if (("" + SaveUtil.getFromSp(context, "switch_pass_no")).length() == 6) {
                switch_pass.setChecked(true);
            } else {
                switch_pass.setChecked(false);
            }
        } else {

            //开关为false但已保存6位密码时，显示为开启
            if (("" + SaveUtil.getFromSp(context, "switch_pass_no")).length() == 6) {
                switch_pass.setChecked(true);
            } else {
                switch_pass.setChecked(false);
            }

        }
        // A stored "true" is kept only while isSupportFingerNoToast() returns 1. Otherwise the key
        // is reset to "false", so the stored and shown states agree.
        if (("" + SaveUtil.getFromSp(this, "switch_finger")).equals("true")) {
            if (fingerPrintUtils.isSupportFingerNoToast() == 1) {
                switch_finger.setChecked(true);
            } else {
                SaveUtil.saveToSp(context, "switch_finger", "false");
                switch_finger.setChecked(false);
            }
        } else {
            switch_finger.setChecked(false);
        }

    }
}
