// Stands in for the unserved com.fastlib library: a title bar with a left icon, a title, a right text and a right icon.
package com.fastlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastlib.R;

public class TitleBar extends LinearLayout {
    private final ImageView mLeftIcon, mRightIcon;
    private final TextView mTitle, mRightText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        mLeftIcon = new ImageView(context);
        mLeftIcon.setImageDrawable(a.getDrawable(R.styleable.TitleBar_tb_leftIcon));
        mTitle = new TextView(context);
        mTitle.setText(a.getString(R.styleable.TitleBar_tb_title));
        mRightText = new TextView(context);
        mRightText.setText(a.getString(R.styleable.TitleBar_tb_rightText));
        mRightIcon = new ImageView(context);
        mRightIcon.setImageDrawable(a.getDrawable(R.styleable.TitleBar_tb_rightIcon));
        a.recycle();

        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setMaxLines(1);
        mRightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        for (View view : new View[]{mLeftIcon, mTitle, mRightText, mRightIcon})
            view.setPadding(padding, padding, padding, padding);
        addView(mLeftIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mRightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(mRightIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        mLeftIcon.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightText.setOnClickListener(listener);
        mRightIcon.setOnClickListener(listener);
    }

    public ImageView getLeftIcon() {
        return mLeftIcon;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public TextView getRightText() {
        return mRightText;
    }

    public ImageView getRightIcon() {
        return mRightIcon;
    }
}
