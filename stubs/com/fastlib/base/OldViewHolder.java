// Stands in for the unserved com.fastlib library: the row holder of a FastAdapter.
package com.fastlib.base;

import android.view.View;
import android.widget.TextView;

public class OldViewHolder {
    private final View mRoot;

    public OldViewHolder(View root) {
        mRoot = root;
        root.setTag(this);
    }

    public View getView(int viewId) {
        return mRoot.findViewById(viewId);
    }

    public void setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }

    public void setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
    }
}
