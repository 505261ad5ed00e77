/*
 * Keeps a context and a negative button's text and click listener in a builder whose setter
 * returns the builder, so calls can be chained.
 */
package com.melnovex.smartlock.user.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 带按钮的提示框构建器，只保存按钮文字和监听
 */

public class AlertCustomDialog
{
    public static class Builder
    {
        private Context context;
        private String negativeButtonText;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener)
        {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }
    }
}
