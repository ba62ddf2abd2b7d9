// Stand-in for Google Play services' availability check (the services app is not here): it looks at
// the device's installed services package, and its error dialog says to install or update it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability
{
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
    private static final String SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance()
    {
        return sInstance;
    }

    public int isGooglePlayServicesAvailable(Context context)
    {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
            return info.getLongVersionCode() < GOOGLE_PLAY_SERVICES_VERSION_CODE
                    ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode)
    {
        String action = errorCode == ConnectionResult.SERVICE_MISSING ? "install" : "update";
        return new AlertDialog.Builder(activity)
                .setMessage("This game needs Google Play services: please " + action + " them.")
                .create();
    }
}
