// Stands in for the keyboard-change library com.yescpu.keyboardchangelib (not served): a global-layout listener on
// the activity's content view that reports when the visible display frame shrinks by a keyboard's worth
// (more than a quarter of the root view's height) and when it comes back.
package com.yescpu.keyboardchangelib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mContentView;
    private KeyBoardListener mKeyBoardListener;
    private int mMaxHeight;
    private boolean mShowing;

    public KeyboardChangeListener(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener keyBoardListener) {
        mKeyBoardListener = keyBoardListener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        mContentView.getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        mMaxHeight = Math.max(mMaxHeight, height);
        int keyboardHeight = mMaxHeight - height;
        boolean showing = keyboardHeight > mContentView.getRootView().getHeight() / 4;
        if (showing == mShowing)
            return;
        mShowing = showing;
        if (mKeyBoardListener != null)
            mKeyBoardListener.onKeyboardChange(showing, showing ? keyboardHeight : 0);
    }

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }
}
