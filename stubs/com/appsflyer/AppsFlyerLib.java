// Stand-in for the AppsFlyer SDK (ad attribution): lets the code run; it tracks nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void startTracking(Application application, String devKey) {
    }

    public void setCurrencyCode(String currencyCode) {
    }

    public void setGCMProjectNumber(Context context, String projectNumber) {
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
    }
}
