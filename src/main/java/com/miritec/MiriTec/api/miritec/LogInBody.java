/*
 * Body for signIn; under the naming policy, Gson writes the credentials under a user_login key.
 */
package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.post.UserInfo;

public class LogInBody {

    private UserInfo userLogin;

    public UserInfo getUserLogin() {
        return userLogin;
    }

    public void setUserLogin(UserInfo userLogin) {
        this.userLogin = userLogin;
    }
}
