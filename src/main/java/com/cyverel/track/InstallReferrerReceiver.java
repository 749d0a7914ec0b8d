package com.cyverel.track;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private final static String TAG = "Countly";
    Intent mIntent;
    Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        int gpVersionCode = getAppVersionCode(context);
        mIntent = intent;
        mContext = context;
        Log.d(TAG, "onReceive: "+intent.getAction());
        // Version 0 or below, including -1 when the Play Store is missing, counts as new and does
        // not save the referrer. Only older Play Store versions save it here, as CyveRelTrack's API
        // path does not run for them.
        if (gpVersionCode < 80837300 && gpVersionCode > 0){
            getInstallReferrerData(true);
        } else {
            Log.d(TAG, "onReceive: versioncode"+gpVersionCode);
            getInstallReferrerData(false);
        }
    }

    private void getInstallReferrerData(boolean append){
        Bundle extras = mIntent.getExtras();
        if (extras != null) {
            String referrer = extras.getString("referrer"); // retrieve the referrer

            if (append) {
                SharedPreferences mSharedPref = mContext.getSharedPreferences(CyveRelTrack.SPName, Context.MODE_PRIVATE);

                // An empty or missing referrer leaves any stored value unchanged.
                if (referrer!=null && !referrer.isEmpty()) {
                    SharedPreferences.Editor e = mSharedPref.edit();
                    e.putString(CyveRelTrack.ReferrerData, referrer);
                    e.apply();
                }
            }
            Log.d(TAG, "receive campaign: " + referrer);
        }

        // The intent is always forwarded to the analytics campaign receiver, even without extras
        // or when not saved.
        new CampaignTrackingReceiver().onReceive(mContext, mIntent);
    }

    /**
     * Returns the Play Store version code, or -1 if it cannot be read for any reason.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = -1;

        try {
            // Check if google play is installed .
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA);

            /* getting the version code */
            versionCode = packageInfo.versionCode;

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return versionCode;
    }

}
