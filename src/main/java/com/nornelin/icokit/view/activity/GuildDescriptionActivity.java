/*
 * Edits a guild's description or notice text and saves it through GuildSettingPresenter. The
 * presenter is shared with other settings screens, so callbacks this screen has no use for are
 * empty and their parameter getters return null. The launching intent supplies isNotice, groupId,
 * the starting text and the title. isNotice picks whether saving calls guildNotice or
 * guildSetting; the two parameter getters put the same text under "notice" or under
 * "announcement". On success the edited text is handed back to the caller as the "description"
 * extra with RESULT_OK.
 */
package com.nornelin.icokit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.IGuildSettingView;
import com.nornelin.icokit.model.bean.GuildHome;
import com.nornelin.icokit.presenter.GuildSettingPresenter;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class GuildDescriptionActivity extends MvpActivity<IGuildSettingView, GuildSettingPresenter> implements IGuildSettingView {

    private Context mContext;

    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    Button loopinBtnToolbar;
    EditText loopinEdtGuildDescription;

    private String description;
    private String groupId;
    /**
     * A missing "isNotice" extra defaults to false, so the screen saves through guildSetting.
     */
    private boolean isNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_guild_descip);
        initView();
        init();
    }

    @NonNull
    @Override
    public GuildSettingPresenter createPresenter() {
        return new GuildSettingPresenter(this);
    }

    private void initView() {
        loopinIbBack = (ImageButton) findViewById(R.id.loopin_ib_back);
        loopinTvToolbarTitle = (TextView) findViewById(R.id.loopin_tv_toolbar_title);
        loopinBtnToolbar = (Button) findViewById(R.id.loopin_btn_toolbar);
        loopinEdtGuildDescription = (EditText) findViewById(R.id.loopin_edt_guild_description);

        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loopinBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = loopinEdtGuildDescription.getText().toString();
                // Checks run in order: empty text, then length, then dispatch. A 256-character
                // text is rejected and a 255-character text is saved.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_edt_empty);
                } else if (content.length() > 255) {
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_desc_limit);
                } else if (isNotice) {
                    getPresenter().guildNotice();
                } else {
                    getPresenter().guildSetting();
                }
            }
        });
    }

    private void init() {
        isNotice = getIntent().getBooleanExtra("isNotice", false);
        groupId = getIntent().getStringExtra("groupId");
        description = getIntent().getStringExtra("description");
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        // The toolbar's button is made visible and labelled as save for this screen; it triggers
        // the validation above.
        loopinBtnToolbar.setVisibility(View.VISIBLE);
        loopinBtnToolbar.setText(R.string.loopin_save);
        loopinEdtGuildDescription.setText(description);
    }
    @Override
    public void onSettingSuccess() {
        Loopin.getInstance().hideProgressDialog();
        Intent intent = new Intent();
        // The current field text is returned, not the starting description, so the caller receives
        // what was just saved.
        intent.putExtra("description", loopinEdtGuildDescription.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onGuildHomeSuccess(GuildHome guildHome) {

    }

    @Override
    public void onSetLogoSuccess() {

    }

    @Override
    public Map<String, String> getGuildSettingParams() {
        Map<String, String> map = new HashMap<>();
        // The session id is added only when a user is stored; without a user the request goes out
        // with just the text and groupId.
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        map.put("announcement", loopinEdtGuildDescription.getText().toString());
        map.put(UrlBuilder.groupId, groupId);
        return map;
    }

    @Override
    public Map<String, String> getUserSettingParams() {
        // Not used by this screen, so no parameters are supplied.
        return null;
    }

    @Override
    public Map<String, String> getGuildHomeParams() {
        return null;
    }

    @Override
    public Map<String, String> getGuildNoticeParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        // Same text as the description request, but sent under the "notice" key for the notice
        // save.
        map.put("notice", loopinEdtGuildDescription.getText().toString());
        map.put(UrlBuilder.groupId, groupId);
        return map;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onExitSuccess() {

    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        // Hiding the dialog and showing the message leaves the text in the field, so saving can be
        // retried.
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
