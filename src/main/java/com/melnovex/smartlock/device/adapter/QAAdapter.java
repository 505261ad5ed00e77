/*
 * Binds each question-and-answer entry into an item_qa row, showing only its question text in the
 * title view.
 */
package com.melnovex.smartlock.device.adapter;

import android.content.Context;

import com.fastlib.adapter.FastAdapter;
import com.fastlib.base.OldViewHolder;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.device.bean.ResponseQA;

public class QAAdapter extends FastAdapter<ResponseQA> {

    public QAAdapter(Context context) {
        super(context, R.layout.item_qa);
    }

    @Override
    public void binding(int position, ResponseQA data, OldViewHolder holder) {
        holder.setText(R.id.title, data.question);
    }
}
