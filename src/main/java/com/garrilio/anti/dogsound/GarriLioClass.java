/*
 * Static helpers for a screen that shows ads: one reports whether a connected active network
 * exists, the other shows a modal ad-consent dialog and writes the answer through FastSave. Either
 * button saves ADS_CONSENT_SET as true, saves SHOW_NON_PERSONALIZE_ADS as true only for the
 * negative button, and then recreates the activity so it rereads those flags.
 */
package com.garrilio.anti.dogsound;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

public class GarriLioClass {

    //---------------------------- Network ----------------------------
    public static boolean isOnline(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, so null counts as offline and
        // is checked before isConnected.
        return networkInfo != null && networkInfo.isConnected();
    }

    //---------------------------- AdMob Consent ----------------------------
    public static void DoConsentProcess(Context context, final Activity activity)
    {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
                FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", which == DialogInterface.BUTTON_NEGATIVE);

                // the screen checks consent again on its next resume and loads its ads
                activity.recreate();
            }
        };

        // Because the dialog is not cancelable, back or an outside tap can't dismiss it, so the
        // flag writes and the recreate happen only through a button press.
        new AlertDialog.Builder(context)
                .setTitle("Ads")
                .setMessage("This app is free thanks to ads. Would you like to see ads that are relevant to you, or ads that are not personalised?")
                .setCancelable(false)
                .setPositiveButton("Relevant ads", listener)
                .setNegativeButton("Not personalised", listener)
                .show();
    }
}
