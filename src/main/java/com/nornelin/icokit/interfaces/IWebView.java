package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.PostComment;

import com.selbeno.loopinkit.model.bean.LoopinUser;
import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.Map;

/**
 * View of the web pages: comments, game follow and Facebook binding or login.
 */
public interface IWebView extends IBaseView {
    Map<String, String> getCommentParams();

    Map<String, String> getFollowGameParams();

    void onPostCommentSuccess(PostComment comment);

    /**
     * Confirms that the game follow succeeded.
     */
    void followGameSuccess();

    /**
     * Binding returns no user.
     */
    void bindFBSuccess();

    /**
     * Gets the Loopin user after a Facebook login or registration.
     */
    void loginOrRegisterSuccess(LoopinUser loopinUser);
}
