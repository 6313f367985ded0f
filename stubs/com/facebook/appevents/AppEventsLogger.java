// Stand-in for the Facebook SDK (app events): lets the code run; it does nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
