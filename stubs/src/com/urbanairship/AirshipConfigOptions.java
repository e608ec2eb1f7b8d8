// Stand-in for Urban Airship's AirshipConfigOptions: the keys the app fills in; nothing reads them here.
package com.urbanairship;

import android.content.Context;

public class AirshipConfigOptions {
    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public String gcmSender;
    public boolean inProduction;
    public boolean analyticsEnabled;

    public static AirshipConfigOptions loadDefaultOptions(Context context) {
        return new AirshipConfigOptions();
    }
}
