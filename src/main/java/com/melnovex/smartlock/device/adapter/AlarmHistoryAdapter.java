/*
 * Binds each alarm history record into an item_alarm_history row, showing its content and time and
 * colouring both texts according to the record's showType.
 */
package com.melnovex.smartlock.device.adapter;

import android.content.Context;
import android.widget.TextView;

import com.fastlib.adapter.FastAdapter;
import com.fastlib.base.OldViewHolder;
import com.melnovex.smartlock.R;
import com.melnovex.smartlock.device.bean.ResponseAlarmHistory;

public class AlarmHistoryAdapter extends FastAdapter<ResponseAlarmHistory> {

    public AlarmHistoryAdapter(Context context) {
        super(context, R.layout.item_alarm_history);
    }

    @Override
    public void binding(int position, ResponseAlarmHistory data, OldViewHolder holder) {
        TextView type = (TextView) holder.getView(R.id.type);
        TextView time = (TextView) holder.getView(R.id.time);
        type.setText(data.content);
        time.setText(data.time);
        // "1".equals keeps a null showType on the default branch, so only "1" gets the alarm
        // colour; both branches set a colour, so every bind decides it anew.
        if("1".equals(data.showType)){
            type.setTextColor(mContext.getResources().getColor(R.color.alarm));
            time.setTextColor(mContext.getResources().getColor(R.color.alarm));
        } else {
            type.setTextColor(mContext.getResources().getColor(R.color.defaultText));
            time.setTextColor(mContext.getResources().getColor(R.color.defaultText));
        }
    }
}
