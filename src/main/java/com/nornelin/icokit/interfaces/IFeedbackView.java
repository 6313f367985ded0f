package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.UploadPhoto;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the feedback screen: photo upload and sending.
 */
public interface IFeedbackView extends IBaseView {
    Map<String, String> getFeedbackParams();

    void onFeedbackSuccess();

    /**
     * Result of one photo upload, separate from sending the feedback.
     */
    void onUploadSuccess(UploadPhoto uploadPhoto);
}
