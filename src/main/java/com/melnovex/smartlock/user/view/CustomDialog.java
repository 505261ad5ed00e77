/*
 * Builds a dialog without a title from the dialog_custom layout, showing a message, an optional
 * error line and one negative button. The Builder collects the values first. create inflates the
 * dialog and keeps both it and its error view; after that, setErrorMessage updates the text on
 * screen and dismiss closes the dialog.
 */
package com.melnovex.smartlock.user.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melnovex.smartlock.R;

/**
 * 指纹验证提示框：提示语、错误提示和一个取消按钮
 */

public class CustomDialog extends Dialog
{
    public CustomDialog(Context context)
    {
        super(context);
    }

    public static class Builder
    {
        private Context context;
        private String message;
        private String errorMessage;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private CustomDialog dialog;
        /**
         * Null until create runs; setErrorMessage checks it to know whether a dialog exists yet.
         */
        private TextView errorView;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)
        {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 显示在提示语下方，对话框显示中也会更新
         */
        public void setErrorMessage(String errorMessage)
        {
            this.errorMessage = errorMessage;
            // Before create, this only stores the text, and create shows it later.
            if (errorView != null)
            {
                errorView.setText(errorMessage);
                errorView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Calling create again builds a new dialog and rebinds dialog and errorView, so dismiss
         * only reaches the newest one.
         */
        public CustomDialog create()
        {
            dialog = new CustomDialog(context);
            // Must come before setContentView, because Android fixes window features once content
            // is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_custom);
            ((TextView) dialog.findViewById(R.id.message)).setText(message);
            errorView = dialog.findViewById(R.id.error_message);
            // Without an error message, the error view keeps whatever visibility the layout gives
            // it.
            if (errorMessage != null)
                setErrorMessage(errorMessage);
            TextView negative = dialog.findViewById(R.id.negative_button);
            negative.setText(negativeButtonText);
            negative.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The button does not close the dialog itself; the listener or Builder.dismiss
                    // has to do that.
                    if (negativeButtonClickListener != null)
                        negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });
            return dialog;
        }

        public void dismiss()
        {
            // Does nothing before create has run.
            if (dialog != null)
                dialog.dismiss();
        }
    }
}
