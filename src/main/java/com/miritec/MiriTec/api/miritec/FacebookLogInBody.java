package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.post.UserLogin;

/**
 * Body for signInWithFacebook. Under the underscore naming policy it serializes as a user_login
 * object.
 */
public class FacebookLogInBody {

    private UserLogin userLogin;

    public void setUserLogin(UserLogin userLogin) {
        this.userLogin = userLogin;
    }
}
