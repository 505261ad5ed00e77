/*
 * Shows an alert dialog with a text field for renaming a device user. When it is confirmed with a
 * non-empty name, it sends a ModifyDeviceUserName request built from the device id, user code and
 * user type id stored in the fragment arguments. On server success the new name goes to the
 * callback registered through setCallback. Callers therefore put the three int arguments before
 * showing the dialog, and register a callback if they need the result.
 */
package com.melnovex.smartlock.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.melnovex.smartlock.R;
import com.melnovex.smartlock.common.bean.Response;
import com.melnovex.smartlock.common.utils.ACRequest;
import com.melnovex.smartlock.common.utils.ServerPayload;

/**
 * 修改用户昵称
 */
public class EditUsernameDialog extends DialogFragment {
    public static final String ARG_INT_DEVICE_ID="deviceId";
    public static final String ARG_INT_USER_CODE="userCode";
    public static final String ARG_INT_USER_TYPE_ID="userType";

    /**
     * Kept only in this field and set through setCallback; while it is null a successful rename
     * reaches no one.
     */
    private OnNameChangedCallback mCallback;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb=new AlertDialog.Builder(getContext());
        View pop= LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_name,null);
        final EditText name=pop.findViewById(R.id.name);

        adb.setView(pop)
                .setTitle("修改用户昵称")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String nameStr=name.getText().toString();
                        // An empty field sends no request, and the dialog still closes because a
                        // positive AlertDialog button dismisses it.
                        if (TextUtils.isEmpty(nameStr))
                            return;
                        // The ids are read with getInt, so they must have been stored as ints
                        // under the ARG_INT keys; a key that is absent from the bundle reads as 0.
                        ACRequest.create("ModifyDeviceUserName")
                                .put("device_id",getArguments().getInt(ARG_INT_DEVICE_ID))
                                .put("user_code",getArguments().getInt(ARG_INT_USER_CODE))
                                .put("utype_id",getArguments().getInt(ARG_INT_USER_TYPE_ID))
                                .put("user_name",nameStr)
                                .start(new ServerPayload<Response>() {
                                    @Override
                                    public void serverSuccess(Response<Response> json) {
                                        // The callback gets the text captured when the button was
                                        // pressed, not a fresh read of the field.
                                        if(mCallback!=null)
                                            mCallback.callback(nameStr);
                                    }
                                });
                    }
                });
        return adb.create();
    }

    /**
     * 设置修改成功后回调
     * @param callback 回调
     */
    public void setCallback(OnNameChangedCallback callback){
        mCallback=callback;
    }

    /**
     * 名称改变后接口
     */
    public interface OnNameChangedCallback{
        void callback(String name);
    }
}
