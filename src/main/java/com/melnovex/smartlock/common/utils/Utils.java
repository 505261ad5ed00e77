/*
 * callHotline shows a dialog with the hotline number. Only when its positive button is tapped does
 * it request CALL_PHONE permission. It then either starts the call or passes a message asking for
 * that permission to N.showShort.
 */
package com.melnovex.smartlock.common.utils;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.fastlib.app.FastActivity;
import com.fastlib.app.FastDialog;
import com.fastlib.utils.N;

public class Utils
{
    /**
     * 电话呼叫热线
     * @param fastActivity 上下文
     * @param phone 电话号码
     */
    public static void callHotline(final FastActivity fastActivity,final String phone)
    {
        FastDialog.showMessageDialog("热线电话："+phone,true)
                .setPositiveText("拨打")
                .show(fastActivity.getSupportFragmentManager(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Permission is asked only after the user confirms in the dialog, not when the
                // dialog opens.
                fastActivity.getPermissionHelper().requestPermission(fastActivity, new String[]{Manifest.permission.CALL_PHONE},
                        new Runnable() {
                    @Override
                    public void run()
                    {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which is why CALL_PHONE is requested first.
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:"+phone);
                        intent.setData(data);
                        fastActivity.startActivity(intent);
                    }
                }, new Runnable() {
                    @Override
                    public void run()
                    {
                        N.showShort(fastActivity,"请给与拨打电话的权限");
                    }
                });
            }
        });
    }
}
