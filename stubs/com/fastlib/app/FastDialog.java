// Stands in for the unserved com.fastlib library: a message dialog with OK (and cancel) or a list dialog.
package com.fastlib.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

public class FastDialog extends DialogFragment {
    private String mMessage;
    private String[] mItems;
    private boolean mWithCancel;
    private String mPositiveText = "确定";
    private DialogInterface.OnClickListener mListener;

    public static FastDialog showMessageDialog(String message, boolean withCancel) {
        FastDialog dialog = new FastDialog();
        dialog.mMessage = message;
        dialog.mWithCancel = withCancel;
        return dialog;
    }

    public static FastDialog showListDialog(String[] items) {
        FastDialog dialog = new FastDialog();
        dialog.mItems = items;
        return dialog;
    }

    public FastDialog setPositiveText(String text) {
        mPositiveText = text;
        return this;
    }

    /**
     * The listener gets the positive button of a message dialog, or the chosen index of a list dialog
     */
    public void show(FragmentManager manager, DialogInterface.OnClickListener listener) {
        mListener = listener;
        show(manager, "fastDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        if (mItems != null)
            builder.setItems(mItems, mListener);
        else {
            builder.setMessage(mMessage).setPositiveButton(mPositiveText, mListener);
            if (mWithCancel)
                builder.setNegativeButton("取消", null);
        }
        return builder.create();
    }
}
