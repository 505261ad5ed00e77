/*
 * Turns an EditText into a masked numeric field of at most six digits that calls its listener
 * whenever the text reaches six characters. The watcher is added in the constructor but reads
 * mListener only when the text changes, so a listener set later still gets the call.
 */
package com.melnovex.smartlock.home.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melnovex.smartlock.common.utils.TextWatcherAdapter;

/**
 * 描述：6位数字密码输入框，输满时通知监听
 */

public class PasswordInputView extends EditText {
    private static final int MAX_PASSWORD_LENGTH = 6;
    private OnFinishListener mListener;

    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter blocks a seventh digit, so the check below can test for equality.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)});
        addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                // Fires each time a change leaves the length at 6, so deleting one digit and
                // typing another calls the listener again. When no listener is set, the change is
                // ignored.
                if (s.length() == MAX_PASSWORD_LENGTH && mListener != null)
                    mListener.setOnPasswordFinished();
            }
        });
    }

    public int getMaxPasswordLength() {
        return MAX_PASSWORD_LENGTH;
    }

    /**
     * 输入的密码原文
     */
    public String getOriginText() {
        return getText().toString();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        mListener = listener;
    }

    public static interface OnFinishListener {
        void setOnPasswordFinished();
    }
}
