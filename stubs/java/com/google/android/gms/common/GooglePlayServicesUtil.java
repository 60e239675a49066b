// Stand-in for Google Play services' GooglePlayServicesUtil (no registry serves it). The maps and
// location parts of Play services are the stand-ins beside this file, always there, so the
// services report SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * The request code is ignored and a plain message dialog is always built; Play services'
     * dialog instead leads the user to install or enable the services.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (code " + errorCode + ").")
                .create();
    }

    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "Maps and location here are stand-ins written for this project; they carry no"
                + " third-party software notices.";
    }
}
