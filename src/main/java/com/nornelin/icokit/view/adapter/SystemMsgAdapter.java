/*
 * Lists system messages, each with its content and a creation time shown relative to now.
 */
package com.nornelin.icokit.view.adapter;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.utils.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SystemMsgAdapter extends BaseQuickAdapter<MMessage> {

    public SystemMsgAdapter(List<MMessage> list) {
        super(R.layout.loopin_item_system_msg, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MMessage item) {

        helper.setText(R.id.loopin_tv_msg_time, formatTime(item.getCtime()))
                .setText(R.id.loopin_tv_msg_content, item.getContent());
    }

    /**
     * ctime is seconds since the epoch, given as text; Long.valueOf throws NumberFormatException
     * if the text is not a number.
     */
    private String formatTime(String time) {
        String showTime = "";
        long startTime = Long.valueOf(time);
        long nowTime = System.currentTimeMillis() / 1000;
        // Example: a diff of 7300 seconds falls in the hour range and shows 2 hours ago; a diff of
        // a day or more shows a date from Utils instead, and a negative diff (a future time) reads
        // as just now.
        long diff = nowTime - startTime;

        if (diff < 60) {
            showTime = mContext.getString(R.string.loopin_just_now);
        } else if (diff < 3600) {
            // diff / 60 is long division, which truncates; for example, 150 seconds gives 2
            // minutes.
            showTime = (int) Math.floor(diff / 60) + " " + mContext.getString(R.string.loopin_minute_ago);
        } else if (diff >= 3600 && diff < 86400) {
            showTime = (int) Math.floor(diff / 3600) + " " + mContext.getString(R.string.loopin_hour_ago);
        } else if (diff >= 86400) {
            showTime = Utils.getDateFromSeconds(time, 2);
        }

        return showTime;
    }
}
