package com.nornelin.icokit.interfaces;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the profile settings.
 */
public interface IUserSettingView extends IBaseView {
    /**
     * One map serves every setting; the callback's type tells which one changed.
     */
    Map<String, String> getSettingParams();

    /**
     * @param type 1 avatar, 3 gender, 4 birthday, 5 area
     */
    void onSettingSuccess(int type);
}
