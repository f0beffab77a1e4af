package com.QuareZa.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class StartupCheck {
    
    // NORMAL: no version change, normal application start
    // FIRST_TIME_VERSION: first start after the version code has increased
    // FIRST_TIME: first start ever (no version stored yet)
    public static enum AppStart {
        FIRST_TIME, FIRST_TIME_VERSION, NORMAL
    };
   
    // Information whether this was a normal start, a first time start or a first start of a new version
    private static AppStart _appStart = null;
   
    /**
     * The app version code (not the version name!) that was used on the last
     * start of the app.
     */
    private static final String LAST_APP_VERSION = "LAST_APP_VERSION";
   
    /**
     * Finds out whether the app was started for the first time (ever or in the
     * current version). The result of the first call is cached and returned by
     * all subsequent calls.
     * 
     * @return the type of app start
     */
    public static synchronized AppStart checkAppStart(Context context) {
    	// Computed once per process; later calls return the cached value. If the package lookup
    	// fails, nothing is cached and null is returned, so the next call tries again.
    	if (_appStart == null) {
    		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context) ;
            PackageInfo pInfo;
            try {
                pInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                int lastVersionCode = sharedPreferences.getInt(
                        LAST_APP_VERSION, -1);
                int currentVersionCode = pInfo.versionCode;
                _appStart = checkAppStart(currentVersionCode, lastVersionCode);
                // Update version in preferences
                sharedPreferences.edit().putInt(LAST_APP_VERSION, currentVersionCode).commit();
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return _appStart;
    }
   
    private static AppStart checkAppStart(int currentVersionCode, int lastVersionCode) {
        // -1 is the default read when no version was ever stored.
        if (lastVersionCode == -1) {
            return AppStart.FIRST_TIME;
        } else if (lastVersionCode < currentVersionCode) {
            return AppStart.FIRST_TIME_VERSION;
        } else if (lastVersionCode > currentVersionCode) {
            return AppStart.NORMAL;
        } else {
            return AppStart.NORMAL;
        }
    }
   
}
