// Stand-in for the Facebook SDK (sign-in): the result of a Facebook login; a test builds one and
// hands it to the callback registered on the LoginButton.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
