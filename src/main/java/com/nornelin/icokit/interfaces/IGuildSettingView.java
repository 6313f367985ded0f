/*
 * The view supplies four parameter maps (settings, notice, home info and user setting) and gets a
 * callback for each success. The guild itself arrives as GuildHome.
 */
package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.GuildHome;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the guild settings, notice and rename screens.
 */
public interface IGuildSettingView extends IBaseView {
    Map<String, String> getGuildSettingParams();

    Map<String, String> getGuildNoticeParams();

    Map<String, String> getGuildHomeParams();

    Map<String, String> getUserSettingParams();

    void onSettingSuccess();

    void onExitSuccess();

    void onGuildHomeSuccess(GuildHome guildHome);

    void onSetLogoSuccess();
}
