package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.CreateGuild;
import com.nornelin.icokit.model.bean.UploadPhoto;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the create guild screen: logo upload and creation.
 */
public interface ICreateGuild extends IBaseView {
    Map<String, String> getCreateParams();

    /**
     * Called with the guild returned by creation.
     */
    void onSuccess(CreateGuild createGuild);

    /**
     * The logo upload result, separate from creating the guild.
     */
    void onUploadSuccess(UploadPhoto uploadPhoto);
}
