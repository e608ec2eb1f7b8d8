/*
 * Request body for addFavoriteListing. Under the app's underscore naming policy, Gson writes it as
 * auth_token and favorite_user_listing, so the token travels in the body rather than the query.
 */
package com.miritec.MiriTec.api.miritec;

import com.miritec.MiriTec.model.post.UserListing;

public class FavoriteUserListingBody {

    private String authToken;
    private UserListing favoriteUserListing;

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public UserListing getFavoriteUserListing() {
        return favoriteUserListing;
    }

    public void setFavoriteUserListing(UserListing favoriteUserListing) {
        this.favoriteUserListing = favoriteUserListing;
    }
}
