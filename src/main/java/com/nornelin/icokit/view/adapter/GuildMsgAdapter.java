/*
 * Binds guild messages to rows with avatar, sender name, content and a relative timestamp computed
 * from the creation time in seconds. formatTime chooses a bucket: just now, minutes, hours, or a
 * formatted date once a day has passed.
 */
package com.nornelin.icokit.view.adapter;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.utils.Utils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class GuildMsgAdapter extends BaseQuickAdapter<MMessage> {
    public GuildMsgAdapter(List<MMessage> list) {
        super(R.layout.loopin_item_msg,list);
    }

    @Override
    protected void convert(BaseViewHolder helper, MMessage item) {
        Glide.with(mContext).load(item.getAvatar()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into((RoundedImageView) helper.getView(R.id.loopin_riv_msg_head));
        helper.setText(R.id.loopin_tv_msg_name, item.getName())
                .setText(R.id.loopin_tv_msg_content,item.getContent());
        helper.setText(R.id.loopin_tv_msg_time,formatTime(item.getCtime()));
    }
    /**
     * time must be a decimal count of seconds, since Long.valueOf throws NumberFormatException
     * otherwise; with ctime 1000 and the clock at 1150, the difference is 150, under an hour, so
     * 150/60 = 2 and the row reads "2 " plus the minutes-ago text.
     */
    private String formatTime(String time){
        long serverTime = Long.valueOf(time);
        long nowTime = System.currentTimeMillis()/1000;
        long difference = nowTime - serverTime;
        // Any gap under a minute reads as just now, including a negative one when the creation
        // time is ahead of the device clock.
        if (difference<60){
            return mContext.getString(R.string.loopin_just_now);
        }else if(difference < 60*60 ){
            return (int)Math.floor(difference/60)+" "+mContext.getString(R.string.loopin_minute_ago);
        }else if(difference >=60*60 && difference < (24*60*60)){
            // Integer division truncates, so 7199 seconds reads as 1 hour.
            return (int)Math.floor(difference/(60*60))+" "+mContext.getString(R.string.loopin_hour_ago);
        }else if(difference >=(24*60*60)){
            // From 86400 seconds on, the raw seconds string goes to Utils.getDateFromSeconds with
            // format mode 2.
            return Utils.getDateFromSeconds(time,2);
        }
        return "";
    }
}
