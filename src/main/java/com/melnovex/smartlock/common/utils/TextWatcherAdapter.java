/*
 * Implements all three TextWatcher callbacks as no-ops, so an anonymous subclass overrides only
 * the one it needs, such as afterTextChanged.
 */
package com.melnovex.smartlock.common.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Desc:   TextWatcher空实现，按需覆写
 */

public class TextWatcherAdapter implements TextWatcher
{
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
