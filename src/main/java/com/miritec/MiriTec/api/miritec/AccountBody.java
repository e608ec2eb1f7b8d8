package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.post.UserInfo;

/**
 * Body wrapping the user fields under a "user" key.
 */
public class AccountBody {

    private UserInfo user;

    public void setUser(UserInfo user) {
        this.user = user;
    }
}
