/*
 * Shows a confirm-to-open dialog for a lock. Building the dialog first writes an empty last device
 * id through PushMessageHandler. The close view only dismisses the dialog. The open view dismisses
 * it and sends an OpenDoor request carrying the device id string from the arguments, and success
 * is reported with a toast.
 */
package com.melnovex.smartlock.device;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.fastlib.utils.N;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.app.AppApplication;
import com.melnovex.smartlock.app.PushMessageHandler;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;

/**
 * 二次验证门禁弹出窗
 */
public class VerifyOpenLockDialog extends DialogFragment {
    public static final String ARG_STR_DEVICE_ID="deviceId";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs each time the dialog is built, including when the fragment recreates it.
        PushMessageHandler.setLastDeviceId(getContext(),"");

        AlertDialog.Builder adb=new AlertDialog.Builder(getContext());
        View rootView= LayoutInflater.from(getContext()).inflate(R.layout.dialog_verify_pass,null);
        rootView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.openLock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The request is sent after dismiss, so its reply arrives once the dialog is
                // already gone.
                ACRequest.create("OpenDoor")
                        .put("device_id",getArguments().getString(ARG_STR_DEVICE_ID))
                        .start(new ServerPayload<Response>() {
                            @Override
                            public void serverSuccess(Response<Response> json) {
                                // The toast uses the application instance rather than the
                                // fragment's context, which may be detached by the time the reply
                                // comes in.
                                N.showShort(AppApplication.mInstance,"开门成功");
                            }
                        });
            }
        });
        adb.setView(rootView);
        return adb.create();
    }
}
