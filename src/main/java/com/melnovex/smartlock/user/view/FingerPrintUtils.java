/*
 * Checks whether fingerprint authentication can be used on this device and starts an
 * authentication pass. The two check methods test the same requirements in the same order: Android
 * version, the USE_FINGERPRINT permission, fingerprint hardware, a secure lock screen, and
 * enrolled fingerprints. Each stops at the first failure. They return 1 when every check passes, 2
 * when a check fails on Android 6.0 or later, and 3 below it. isSupportFinger also shows a Toast
 * for the failed step. setFingerPrintListener repeats only the version and permission checks
 * before it authenticates.
 */
package com.melnovex.smartlock.user.view;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.fastlib.utils.N;

/**
 * 指纹功能工具类
 * 处理关于指纹报错和验证
 */

public class FingerPrintUtils
{
    /**
     * Used for the permission checks, system service lookups and Toasts.
     */
    Context context;

    public FingerPrintUtils(Context context)
    {
        this.context = context;
    }

    /**
     * 开启指纹监听
     */
    public void setFingerPrintListener(FingerprintManager manager, CancellationSignal canceller, FingerprintManager.AuthenticationCallback callback)
    {
        // Below Android 6.0 nothing is started, so the callback never receives a result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Without the permission it also returns quietly. Otherwise it authenticates with no
            // crypto object and flags 0, and the canceller can stop the pass.
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED)
                manager.authenticate(null, canceller, 0, callback, null);
        }
    }

    /**
     * 判断当前设备是否支持指纹验证
     * [1]支持
     * [2]不支持(附带错误提示Toast)
     * [3]系统版本低于安卓6.0
     */
    public int isSupportFinger()
    {
        int supportInfo;//指纹状态类型
        // Each check runs only if the one before it passed, so the Toast names the first missing
        // requirement. For example, with the permission granted and hardware present but no screen
        // lock, the result is the lock-screen Toast and 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)//判断指纹识别是否开启
            {
                N.showShort(context, "请开启指纹识别权限");
                supportInfo = 2;
            }
            else
            {
                FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                // A null manager is handled the same way as absent hardware.
                if (manager == null || !manager.isHardwareDetected())//判断是否有指纹硬件
                {
                    N.showShort(context, "您的系统暂不支持指纹验证");
                    supportInfo = 2;
                }
                else
                {
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (!keyguardManager.isKeyguardSecure())//判断系统是否支持锁屏密码,也可以反向判断是否未开启
                    {
                        N.showShort(context, "已关闭，请开启锁屏密码，并录入指纹后再尝试打开指纹解锁");
                        supportInfo = 2;
                    }
                    else
                    {
                        // Enrollment is checked only after a secure lock screen is confirmed.
                        if (!manager.hasEnrolledFingerprints())//判断是否有录入指纹
                        {
                            N.showShort(context, "已关闭，请录入指纹后再尝试打开指纹解锁");
                            supportInfo = 2;
                        }
                        else
                        {
                            supportInfo = 1;
                        }
                    }
                }
            }
        }
        else
        {
            // This branch returns 3 rather than 2, so callers can tell an old system apart from a
            // missing requirement.
            N.showShort(context, "您的系统暂不支持指纹验证");
            supportInfo = 3;
        }
        return supportInfo;
    }

    /**
     * 判断当前设备是否支持指纹验证  不输出toast
     * [1]支持
     * [2]不支持
     * [3]系统版本低于安卓6.0
     */
    public int isSupportFingerNoToast()
    {
        // Same checks, order and return codes as isSupportFinger, but nothing is shown to the
        // user.
        int supportInfo;//指纹状态类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)//判断指纹识别是否开启
            {
                supportInfo = 2;
            }
            else
            {
                FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (manager == null || !manager.isHardwareDetected())//判断是否有指纹硬件
                {
                    supportInfo = 2;
                }
                else
                {
                    KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    if (!keyguardManager.isKeyguardSecure())//判断系统是否支持锁屏密码,也可以反向判断是否未开启
                    {
                        supportInfo = 2;
                    }
                    else
                    {
                        if (!manager.hasEnrolledFingerprints())//判断是否有录入指纹
                        {
                            supportInfo = 2;
                        }
                        else
                        {
                            supportInfo = 1;
                        }
                    }
                }
            }
        }
        else
        {
            supportInfo = 3;
        }
        return supportInfo;
    }
}
