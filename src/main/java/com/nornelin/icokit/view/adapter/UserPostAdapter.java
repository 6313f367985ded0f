/*
 * Fills each post row in a feed list. It shows the first photo with a photo-count badge, the text,
 * the like and comment counts, and a relative post time from formatTime. It also picks the heart
 * icon by liked state and registers the row's child views as click targets. updateItem lets
 * callers redraw a row after a post changes.
 */
package com.nornelin.icokit.view.adapter;

import android.view.View;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.UserPost;
import com.nornelin.icokit.utils.Utils;
import com.nornelin.icokit.view.viewUtil.MyBitmapImageViewTarget;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbeno.loopinkit.widget.RoundedImageView;

import java.util.List;

public class UserPostAdapter extends BaseQuickAdapter<UserPost> {
    public UserPostAdapter(List<UserPost> data) {
        super(R.layout.loopin_item_post, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserPost item) {
        // Only posts with at least one picture show the photo frame; the first URL is the
        // thumbnail and the badge shows the total, so three pictures show one image and "3".
        if (item.getPics().size() > 0) {
            helper.getView(R.id.loopin_fl_post_photo).setVisibility(View.VISIBLE);
            // Alpha ranges from 0 to 255, so 150 makes the badge background partly see-through.
            helper.getView(R.id.loopin_tv_photo_num).getBackground().setAlpha(150);
            // The count is turned into a String so the text overload of setText is used and the
            // digits are shown.
            helper.setText(R.id.loopin_tv_photo_num, item.getPics().size() + "");
            Glide.with(mContext)
                    .load(item.getPics().get(0))
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.color.gray100)
                    .into(new MyBitmapImageViewTarget(
                            (RoundedImageView) helper.getView(R.id.loopin_riv_post_photo)));
        } else {
            helper.getView(R.id.loopin_fl_post_photo).setVisibility(View.GONE);
        }
        helper.setText(R.id.loopin_tv_post_content, item.getContent())
                .setText(R.id.loopin_tv_heart_num, item.getLike_num())
                .setText(R.id.loopin_tv_comment_num, item.getComment_num())
                .setText(R.id.loopin_tv_post_time, formatTime(item.getCtime()));

        // A liked post ("1") gets the filled heart and no click target, so tapping it does
        // nothing; any other value gets the empty heart and becomes tappable to like.
        if (item.getLiked().equals("1")) {
            helper.getView(R.id.loopin_iv_heart).setBackgroundResource(R.drawable.loopin_posts_like);
        } else {
            helper.getView(R.id.loopin_iv_heart).setBackgroundResource(R.drawable.loopin_posts_nolike);
            helper.addOnClickListener(R.id.loopin_iv_heart);     //点赞
        }
        helper.addOnClickListener(R.id.loopin_tv_post_game_name)
                .addOnClickListener(R.id.loopin_tv_post_guild_name)
                .addOnClickListener(R.id.loopin_iv_post_comment)
                .addOnClickListener(R.id.loopin_iv_share)
                .addOnClickListener(R.id.loopin_fl_post_photo);
    }

    /**
     * Takes the post time as a string of epoch seconds and compares it with the current time in
     * seconds. Examples: 45 s ago gives "just now"; 150 s gives 150/60 = 2 minutes; 7300 s gives
     * 7300/3600 = 2 hours; a day or more falls back to a date from Utils.getDateFromSeconds with
     * mode 2. A time in the future gives a negative difference, which counts as "just now".
     */
    private String formatTime(String time) {
        long serverTime = Long.valueOf(time); // 秒
        long nowSeconds = System.currentTimeMillis() / 1000;
        long howLong = nowSeconds - serverTime; //久, 单位秒
        String result = "";
        if (howLong < 60) {
            result = mContext.getString(R.string.loopin_just_now);
        } else if (howLong < 3600) {
            // The division is already integer division on longs, so Math.floor does not change the
            // value.
            result = (int) Math.floor(howLong / 60) + " " +
                    mContext.getString(R.string.loopin_minute_ago);
        } else if (howLong >= 3600 && howLong < 86400) {
            result = (int) Math.floor(howLong / 3600) + " " +
                    mContext.getString(R.string.loopin_hour_ago);
        } else if (howLong >= 86400) {
            result = Utils.getDateFromSeconds(time, 2);
        }
        return result;
    }

    /**
     * The post argument is not read, so the row redraws from the adapter's own data list. The
     * notified index is position + 1 unless position is the last index: with 10 items, position 4
     * notifies row 5 and position 9 notifies row 9.
     */
    public void updateItem(int position, UserPost post) {
        if (position == getItemCount() - 1) {
            notifyItemChanged(position);
        } else {
            notifyItemChanged(position + 1);
        }
    }
}
