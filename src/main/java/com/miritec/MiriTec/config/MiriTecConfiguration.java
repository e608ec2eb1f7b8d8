package com.miritec.MiriTec.config;

import com.miritec.MiriTec.api.GeoService;
import com.miritec.MiriTec.explore.injecting.LocationSearchService;
import com.miritec.MiriTec.messages.fragment.injecting.MessagesController;
import com.miritec.MiriTec.whoareyou.injecting.ProfileService;
import com.miritec.MiriTec.whoareyou.injecting.SignInService;
import com.miritec.MiriTec.whoareyou.injecting.SignUpService;

/**
 * Single access point to the app's shared services. Each getter hands back the same instance every
 * time.
 */
public interface MiriTecConfiguration {

    /**
     * Returns service for profile management.
     *
     * @return service
     */
    public ProfileService getProfileService();

    /**
     * Returns service for account sign up.
     *
     * @return service
     */
    public SignUpService getSignUpService();

    /**
     * Returns service for account sign in.
     *
     * @return service
     */
    public SignInService getSignInService();

    /**
     * Returns service for account locations search.
     *
     * @return service
     */
    public LocationSearchService getLocationSearchService();

    /**
     * Returns service for messages management.
     *
     * @return service
     */
    public MessagesController getMessagesController();

    /**
     * Returns manager for the application's preferences.
     *
     * @return manager
     */
    public PreferencesManager getPreferencesManager();

    /**
     * Returns the service backed by the maps API client.
     */
    public GeoService getGeoService();
}
