/*
 * Edits one text value chosen by the nameType extra. Types 1 and 2 go through the guild setting
 * call, and types 3 and 4 through the user setting call. The save button strips spaces, checks the
 * length and starts the presenter call, while getGuildSettingParams and getUserSettingParams build
 * request maps from the same nameType and content. On success the stored user is updated for types
 * 3 and 4, and the new value is returned to the caller.
 */
package com.nornelin.icokit.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelin.icokit.R;
import com.nornelin.icokit.interfaces.EditChangeListener;
import com.nornelin.icokit.interfaces.IGuildSettingView;
import com.nornelin.icokit.model.bean.GuildHome;
import com.nornelin.icokit.presenter.GuildSettingPresenter;
import com.nornelin.icokit.view.viewUtil.MTextWatcher;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.bean.DBUser;
import com.selbeno.loopinkit.model.dao.UserDao;
import com.selbeno.loopinkit.network.UrlBuilder;
import com.selbeno.loopinkit.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class RenameActivity extends MvpActivity<IGuildSettingView, GuildSettingPresenter> implements IGuildSettingView {
    private Context mContext;
    /**
     * Read from the intent with a default of 0. Values other than 1 to 4 can pass validation but
     * start no request.
     */
    private int nameType;
    private String groupId;
    ImageButton loopinIbBack;
    TextView loopinTvToolbarTitle;
    EditText loopinEdtRename;
    ImageView loopinIvEditClear;
    Button loopinBtnToolbar;
    /**
     * Text with spaces removed. It is set on each save press and reused by the param builders and
     * onSettingSuccess.
     */
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.loopin_activity_rename);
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
        loopinEdtRename = (EditText) findViewById(R.id.loopin_edt_rename);
        loopinIvEditClear = (ImageView) findViewById(R.id.loopin_iv_edit_clear);
        loopinBtnToolbar = (Button) findViewById(R.id.loopin_btn_toolbar);
        loopinIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loopinIvEditClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loopinEdtRename.setText("");
            }
        });
        loopinBtnToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the plain space character is removed. For example, " ab c " becomes "abc",
                // length 3, which passes the 3 to 14 check for a nickname.
                content = loopinEdtRename.getText().toString().replaceAll(" ", "");
                if (TextUtils.isEmpty(content)) {
                    if (nameType == 1) {
                        ToastUtil.getInstance(mContext).showToast(R.string.loopin_guild_setting_emptyname);
                    } else if (nameType == 2 || nameType == 3) {
                        ToastUtil.getInstance(mContext).showToast(R.string.loopin_guild_setting_emptynick);
                    } else {
                        ToastUtil.getInstance(mContext).showToast(R.string.loopin_edt_empty);
                    }
                } else if (nameType == 4 && (content.length() < 6 || content.length() > 32)) {//签名
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_rename_tip);
                } else if ((nameType != 4) && (content.length() < 3 || content.length() > 14)) {//昵称和公会名称
                    ToastUtil.getInstance(mContext).showToast(R.string.loopin_rename_invalid_tip);
                } else {
                    if (nameType == 1 || nameType == 2) {//更改公会设置
                        getPresenter().guildSetting();
                    } else if (nameType == 3 || nameType == 4) {//更改用户信息
                        getPresenter().userSetting();
                    }
                }
            }
        });
    }

    private void init() {
        nameType = getIntent().getIntExtra("nameType", 0);
        groupId = getIntent().getStringExtra("groupId");
        loopinTvToolbarTitle.setText(getIntent().getStringExtra("titleStr"));
        loopinEdtRename.setText(getIntent().getStringExtra("name"));
        loopinBtnToolbar.setVisibility(View.VISIBLE);
        loopinBtnToolbar.setText(mContext.getText(R.string.loopin_save));
        // Shows the clear icon only while text is present. The watcher is added after the initial
        // setText, so the prefilled name does not trigger it.
        loopinEdtRename.addTextChangedListener(new MTextWatcher(new EditChangeListener() {
            @Override
            public void EditChange(CharSequence s) {
                if (s.length() > 0) {
                    loopinIvEditClear.setVisibility(View.VISIBLE);
                } else {
                    loopinIvEditClear.setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * Types 3 and 4 update the stored user, while types 1 and 2 only return the name. The name
     * extra holds the stripped text, but the signature is stored and returned with its spaces.
     */
    @Override
    public void onSettingSuccess() {
        Loopin.getInstance().hideProgressDialog();
        DBUser dbUser = UserDao.getInstance().getUser();
        Intent intent = new Intent();
        intent.putExtra("name", content);
        if (nameType == 3) {//修改用户昵称
            dbUser.setNickName(content);
            UserDao.getInstance().updateUser(dbUser);
        } else if (nameType == 4) {//修改个人签名
            dbUser.setSignature(loopinEdtRename.getText().toString());
            UserDao.getInstance().updateUser(dbUser);
            intent.putExtra("signature", loopinEdtRename.getText().toString());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The guild home, logo and exit callbacks come from the view interface and do nothing on this
     * screen.
     */
    @Override
    public void onGuildHomeSuccess(GuildHome guildHome) {

    }

    @Override
    public void onSetLogoSuccess() {

    }

    @Override
    public void onExitSuccess() {

    }

    @Override
    public Map<String, String> getGuildSettingParams() {
        // sid is left out when no user is stored. Type 1 sends name, type 2 sends nickname, and
        // groupId is added for every type.
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        if (nameType == 1) {//更改公会名称
            map.put("name", content);
        } else if (nameType == 2) {//更改用户昵称
            map.put("nickname", content);
        }
        map.put(UrlBuilder.groupId, groupId);
        return map;
    }

    @Override
    public Map<String, String> getUserSettingParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        switch (nameType) {
            case 3://用户昵称
                map.put("nickname", content);
                break;
            case 4://用户签名
                // Unlike the nickname, the signature is sent as typed, spaces kept.
                map.put("signature", loopinEdtRename.getText().toString());
                break;
            default:
                break;
        }
        return map;
    }

    @Override
    public Map<String, String> getGuildHomeParams() {
        Map<String, String> map = new HashMap<>();
        if (UserDao.getInstance().getUser() != null) {
            map.put(UrlBuilder.sid, UserDao.getInstance().getUser().getSid());
        }
        map.put(UrlBuilder.groupId, groupId);
        return map;
    }

    @Override
    public Map<String, String> getGuildNoticeParams() {
        // This screen builds no notice request.
        return null;
    }

    @Override
    public void onRequestStart() {
        Loopin.getInstance().showProgressDialog(mContext, false, "");
    }

    @Override
    public void onRequestError(Throwable e) {
        Loopin.getInstance().hideProgressDialog();
        ToastUtil.getInstance(mContext).showToast(e.getMessage());
    }
}
