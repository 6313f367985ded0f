/*
 * Shows the result of creating a guild, passed in as a serializable "createGuild" intent extra,
 * and lets the user copy or share an invite text for it. onCreate finds the views, wires the back,
 * copy and share buttons, and then fills the views from the extra. Both button handlers read
 * createGuild when tapped. The share handler also reads the "loopinApp" preferences, which init
 * opens only when the extra is present.
 */
package com.nornelin.icokit.view.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.model.bean.CreateGuild;
import com.bumptech.glide.Glide;
import com.selbeno.loopinkit.utils.LLogger;
import com.selbeno.loopinkit.utils.ToastUtil;
import com.selbeno.loopinkit.view.activity.BaseActivity;
import com.selbeno.loopinkit.widget.RoundedImageView;

public class CreateSuccessActivity extends BaseActivity {
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    RoundedImageView loopinRivGuildLogo;
    TextView loopinTvGuildName;
    TextView loopinTvGameName;
    TextView loopinTvDescription;
    Button loopinBtnCopyId;
    Button loopinBtnShare;
    private Context mContext;
    CreateGuild createGuild;
    SharedPreferences sp;
    SharedPreferences.Editor editor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anonymous click listeners below reach the activity as a Context through this field.
        mContext = this;
        setContentView(R.layout.loopin_activity_create_success);
        // initView must run first, because init writes into the views it looks up.
        initView();
        init();
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinRivGuildLogo = (RoundedImageView) findViewById(R.id.loopin_riv_guild_logo);
        loopinTvGuildName = (TextView) findViewById(R.id.loopin_tv_guild_name);
        loopinTvGameName = (TextView) findViewById(R.id.loopin_tv_game_name);
        loopinTvDescription = (TextView) findViewById(R.id.loopin_tv_description);
        loopinBtnCopyId = (Button) findViewById(R.id.loopin_btn_copy_id);
        loopinBtnShare = (Button) findViewById(R.id.loopin_btn_share);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        loopinBtnCopyId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The copied text is txt1 + name + txt2 + group_id + ad text, which is the share
                // message without the line break and the link.
                ClipData clipData = ClipData.newPlainText("guild ID", mContext.getString(R.string.loopin_share_guild_txt1) +
                    createGuild.getName() + mContext.getString(R.string.loopin_share_guild_txt2) + createGuild.getGroup_id() +
                    mContext.getString(R.string.loopin_share_ico_ad));
                cm.setPrimaryClip(clipData);
                ToastUtil.getInstance(mContext).showToast(R.string.loopin_clipboard_tip);
            }
        });
        loopinBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The link comes from a format template stored under "shareGroup", with the
                // guild's id filled in; the copied text uses group_id instead.
                String msgUrl = String.format(sp.getString("shareGroup", ""), createGuild.getId());
                StringBuilder sb = new StringBuilder();
                // The message is txt1 + name + txt2 + group_id, then "\r\n", then the link, then
                // the ad text.
                sb.append(mContext.getString(R.string.loopin_share_guild_txt1)).append(createGuild.getName())
                    .append(mContext.getString(R.string.loopin_share_guild_txt2) + createGuild.getGroup_id())
                    .append("\r\n").append(msgUrl).append(mContext.getString(R.string.loopin_share_ico_ad));
                intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
                // The chooser lets the user pick any app that accepts ACTION_SEND with plain text.
                startActivity(Intent.createChooser(intent,
                    mContext.getString(R.string.loopin_share_chose)));
            }
        });
    }

    private void init() {
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        // When the extra is absent, the views keep their layout defaults and sp stays null.
        createGuild = (CreateGuild) getIntent().getSerializableExtra("createGuild");
        if (createGuild != null) {
            LLogger.i("Logo: " + createGuild.getLogo() + "," + createGuild.getAnnouncement());
            Glide.with(mContext).load(createGuild.getLogo()).dontAnimate()
                .placeholder(R.drawable.loopin_def_portrait).into(loopinRivGuildLogo);
            loopinTvGuildName.setText(createGuild.getName());
            loopinTvGameName.setText(createGuild.getGame_name());
            loopinTvDescription.setText(createGuild.getAnnouncement());
            // For a group id of 42, the button reads "ID: 42".
            loopinBtnCopyId.setText("ID: " + createGuild.getGroup_id());
            sp = mContext.getSharedPreferences("loopinApp", Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }
}
