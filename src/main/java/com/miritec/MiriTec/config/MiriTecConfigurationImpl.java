/*
 * Builds the app's network stack once and hands out the services that use it. One RestAdapter
 * talks to Environment.BASE_URL through Gson with snake_case field names, Date and Bitmap
 * adapters, and a User-Agent header. A second talks to Environment.GOOGLE_URL with Retrofit
 * defaults. The single MiriTecApi proxy is shared by the profile, sign-in, sign-up,
 * location-search and messages services, while GeoService gets the Google proxy. Each getter
 * returns the instance built in the constructor.
 */
package com.miritec.MiriTec.config;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miritec.MiriTec.Environment;
import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.api.google.GeoApi;
import com.miritec.MiriTec.api.miritec.BitmapAdapter;
import com.miritec.MiriTec.api.miritec.DateAdapter;
import com.miritec.MiriTec.api.miritec.MiriTecApi;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.messages.fragment.injecting.MessagesController;
import com.miritec.MiriTec.whoareyou.injecting.ProfileService;
import com.miritec.MiriTec.whoareyou.injecting.SignInService;
import com.miritec.MiriTec.whoareyou.injecting.SignUpService;

import java.util.Date;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class MiriTecConfigurationImpl implements MiriTecConfiguration {

    /**
     * This interceptor is attached only to the first adapter, so the User-Agent header goes on
     * MiriTec API requests and not on Google ones.
     */
    private final RequestInterceptor requestInterceptor = new RequestInterceptor() {

        @Override
        public void intercept(RequestFacade request) {
            String userAgent = "MiriTec-Android/1.0.2";
            request.addHeader("User-Agent", userAgent);
        }
    };
    private final LocationSearchService locationSearchService;
    private final SignInService signInService;
    private final SignUpService signUpService;
    private final ProfileService profileService;
    private final GeoService geoService;
    private final MessagesController messagesController;
    private final PreferencesManager preferencesManager;
    private final MiriTecApi miriTecApi;
    private final GeoApi geoApi;

    public MiriTecConfigurationImpl(Context context) {
        // LOWER_CASE_WITH_UNDERSCORES maps Java field names to JSON keys in both directions, for
        // example authToken to auth_token and favoriteUserListing to favorite_user_listing. The
        // registered adapters replace Gson's default handling of Date and Bitmap.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(Date.class, new DateAdapter())
                .registerTypeAdapter(Bitmap.class, new BitmapAdapter())
                .create();
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(Environment.BASE_URL)
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(requestInterceptor)
                .build();
        // miriTecApi has to exist before the services below, since each of them takes it.
        miriTecApi = adapter.create(MiriTecApi.class);

        // The variable is reused for a second adapter with no converter or interceptor set, so
        // Google requests use Retrofit's default Gson setup and send no custom User-Agent.
        adapter = new RestAdapter.Builder()
                .setEndpoint(Environment.GOOGLE_URL)
                .build();
        geoApi = adapter.create(GeoApi.class);

        profileService = new ProfileService(context, miriTecApi);
        signInService = new SignInService(context, miriTecApi);
        locationSearchService = new LocationSearchService(context, miriTecApi);
        messagesController = new MessagesController(context, miriTecApi);
        preferencesManager = new PreferencesManager(context);
        // Built after profileService because it takes that instance. Java rejects reading a final
        // field before it is assigned, so this line cannot move above the one that creates
        // profileService.
        signUpService = new SignUpService(context, miriTecApi, profileService);
        geoService = new GeoService(geoApi);
    }

    @Override
    public ProfileService getProfileService() {
        return profileService;
    }

    @Override
    public SignUpService getSignUpService() {
        return signUpService;
    }

    @Override
    public SignInService getSignInService() {
        return signInService;
    }

    @Override
    public LocationSearchService getLocationSearchService() {
        return locationSearchService;
    }

    @Override
    public MessagesController getMessagesController() {
        return messagesController;
    }

    @Override
    public PreferencesManager getPreferencesManager() {
        return preferencesManager;
    }

    @Override
    public GeoService getGeoService() {
        return geoService;
    }
}
