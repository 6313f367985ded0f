/*
 * The view supplies parameters for the post list, the user's home data and a post like, and is
 * told of each result. Follow and unfollow results carry the User affected.
 */
package com.nornelin.icokit.interfaces;

import com.nornelin.icokit.model.bean.User;
import com.nornelin.icokit.model.bean.UserPost;

import com.selbeno.loopinkit.view.interfaces.IBaseView;

import java.util.List;
import java.util.Map;

/**
 * View of a user's home page and posts.
 */
public interface IUserView extends IBaseView {
    Map<String, String> getPostsParams();

    Map<String, String> getUserParams();

    Map<String, String> getPostLikeParams();

    void getPostListSuccess(List<UserPost> list);

    void getUserHomeSuccess(User user);

    void postLikeSuccess(UserPost post);

    void followSuccess(User user);

    void unFollowSuccess(User user);
}
