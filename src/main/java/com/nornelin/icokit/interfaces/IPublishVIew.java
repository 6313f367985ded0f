package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.UploadPhoto;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

/**
 * View of post operations: publish, upload and the menu actions.
 */
public interface IPublishVIew extends IBaseView {
    /**
     * type names the operation, so one callback serves every action.
     */
    void onSuccess(String type);

    void onUploadSuccess(UploadPhoto uploadPhoto);
}
