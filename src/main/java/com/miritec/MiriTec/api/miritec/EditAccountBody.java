package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.post.UserInfo;

/**
 * Body for the JSON editAccount: sent as user and auth_token.
 */
public class EditAccountBody {

    private UserInfo user;
    private String authToken;

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
