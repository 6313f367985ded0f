/*
 * Binds a sectioned message list: header entries show a section title, and item entries show an
 * MMessage with avatar, name, content, relative time and an unread dot. The message's sub-type
 * decides which of four trailing widgets is visible (relation button, post thumbnail, agree/reject
 * pair or look button) and which child views report taps through the adapter's child-click
 * callback. formatTime turns the creation time in seconds into just now, minutes, hours or a date.
 */
package com.nornelin.icokit.view.adapter;

import android.view.View;
import android.widget.ImageView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.model.bean.MsgSection;
import com.nornelin.icokit.utils.Utils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class MessageAdapter extends BaseSectionQuickAdapter<MsgSection> {

    /**
     * The caller supplies two layout ids, one for message rows and one for section headers, and a
     * list of MsgSection entries.
     */
    public MessageAdapter(int layoutResId, int sectionHeadResId, List data) {
        super(layoutResId, sectionHeadResId, data);
    }


    @Override
    protected void convertHead(BaseViewHolder helper, MsgSection item) {
        // header holds the section's title text.
        helper.setText(R.id.loopin_tv_msg_section, item.header);

    }

    @Override
    protected void convert(BaseViewHolder helper, MsgSection item) {
        // Item entries carry their message in t.
        MMessage message = item.t;
        Glide.with(mContext).load(message.getAvatar()).dontAnimate().placeholder(R.drawable.loopin_def_portrait)
                .into((RoundedImageView) helper.getView(R.id.loopin_riv_msg_head));
        helper.setText(R.id.loopin_tv_msg_name, message.getName())
                .setText(R.id.loopin_tv_msg_content, message.getContent());
        helper.setText(R.id.loopin_tv_msg_time, formatTime(message.getCtime()));

        // Both branches set the dot's visibility, so a recycled row never keeps another message's
        // unread mark.
        if (!message.isRead()) {
            helper.setVisible(R.id.loopin_iv_red_point, true);
        } else {
            helper.setVisible(R.id.loopin_iv_red_point,false);
        }
        // The avatar is registered for clicks whatever the sub-type.
        helper.addOnClickListener(R.id.loopin_riv_msg_head);
        // Each branch shows its own widget and hides the other three, because rows are reused
        // across sub-types; equals is called on getSub_type, so it must not be null.
        if (message.getSub_type().equals("user_concern")) {
            // Status arrives as text and is parsed, so a non-numeric value throws
            // NumberFormatException.
            int status = Integer.valueOf(message.getExt_info().getStatus());
            helper.getView(R.id.loopin_iv_user_relation).setVisibility(View.VISIBLE);
            helper.getView(R.id.loopin_iv_post_photo).setVisibility(View.GONE);
            helper.getView(R.id.loopin_ll_apply_btn).setVisibility(View.GONE);
            helper.getView(R.id.loopin_btn_look).setVisibility(View.GONE);

            // Only status 0 adds the relation view to the click set; 1 and 2 both show the two-way
            // image, and any other value keeps the previous background.
            switch (status) {
                case 0://没有关注
                    helper.getView(R.id.loopin_iv_user_relation).setBackgroundResource(R.drawable.loopin_follow);
                    helper.addOnClickListener(R.id.loopin_iv_user_relation);
                    break;
                case 1:
                    helper.getView(R.id.loopin_iv_user_relation).setBackgroundResource(R.drawable.loopin_duplexing);
                    break;
                case 2:
                    helper.getView(R.id.loopin_iv_user_relation).setBackgroundResource(R.drawable.loopin_duplexing);
                    break;
            }
        }
        else if (message.getSub_type().equals("topic_like") ||
                message.getSub_type().equals("topic_comment") ||
                message.getSub_type().equals("topic_publish")){
            // centerCrop crops the topic image to fill the thumbnail view.
            Glide.with(mContext).load(message.getExt_info().getTopic_img()).centerCrop()
                    .into((ImageView) helper.getView(R.id.loopin_iv_post_photo));
            helper.getView(R.id.loopin_iv_post_photo).setVisibility(View.VISIBLE);
            helper.getView(R.id.loopin_iv_user_relation).setVisibility(View.GONE);
            helper.getView(R.id.loopin_ll_apply_btn).setVisibility(View.GONE);
            helper.getView(R.id.loopin_btn_look).setVisibility(View.GONE);
        }else if (message.getSub_type().equals("group_invite_auth")){
            // Status 0 shows agree and reject and hides the done label; 1 hides them and shows it.
            // Other values leave the row as recycled.
            int status = Integer.valueOf(message.getExt_info().getStatus());
            helper.getView(R.id.loopin_ll_apply_btn).setVisibility(View.VISIBLE);
            helper.getView(R.id.loopin_iv_post_photo).setVisibility(View.GONE);
            helper.getView(R.id.loopin_iv_user_relation).setVisibility(View.GONE);
            helper.getView(R.id.loopin_btn_look).setVisibility(View.GONE);
            switch (status){
                case 0://未添加
                    helper.setVisible(R.id.loopin_tv_apply_status,false)
                            .setVisible(R.id.loopin_btn_agree,true)
                            .setVisible(R.id.loopin_btn_reject,true);
                    // Agree and reject are registered for clicks only while the invite is pending.
                    helper.addOnClickListener(R.id.loopin_btn_agree)
                            .addOnClickListener(R.id.loopin_btn_reject);
                    break;
                case 1://已经添加
                    helper.setVisible(R.id.loopin_tv_apply_status,true)
                            .setVisible(R.id.loopin_btn_agree,false)
                            .setVisible(R.id.loopin_btn_reject,false);
                    // A settled invite shows the done label where the buttons were.
                    helper.setText(R.id.loopin_tv_apply_status,mContext.getString(R.string.loopin_done));
            }
        }else if (message.getSub_type().equals("group_invite_normal")){
            helper.setVisible(R.id.loopin_btn_look,true)
                    .setVisible(R.id.loopin_ll_apply_btn,false)
                    .setVisible(R.id.loopin_iv_post_photo,false)
                    .setVisible(R.id.loopin_iv_user_relation,false);
            // Plain invites show only the look button, which reports taps through the child-click
            // callback.
            helper.addOnClickListener(R.id.loopin_btn_look);

        }else {
            // Any other sub-type, an empty string included, shows none of the four widgets.
            helper.getView(R.id.loopin_iv_user_relation).setVisibility(View.GONE);
            helper.getView(R.id.loopin_iv_post_photo).setVisibility(View.GONE);
            helper.getView(R.id.loopin_ll_apply_btn).setVisibility(View.GONE);
            helper.getView(R.id.loopin_btn_look).setVisibility(View.GONE);

        }
    }
    /**
     * Same bucketing as the guild message list: with ctime 0 and the clock at 5400, the gap is
     * past an hour, so 5400/3600 = 1 and the row reads "1 " plus the hours-ago text.
     */
    private String formatTime(String time) {
        long serverTime = Long.valueOf(time);
        long nowTime = System.currentTimeMillis() / 1000;
        long difference = nowTime - serverTime;
        if (difference < 60) {
            return mContext.getString(R.string.loopin_just_now);
        } else if (difference < 60 * 60) {
            return (int) Math.floor(difference / 60) + " " + mContext.getString(R.string.loopin_minute_ago);
        } else if (difference >= 60 * 60 && difference < (24 * 60 * 60)) {
            return (int) Math.floor(difference / (60 * 60)) + " " + mContext.getString(R.string.loopin_hour_ago);
        } else if (difference >= (24 * 60 * 60)) {
            return Utils.getDateFromSeconds(time, 2);
        }
        return "";
    }
}
