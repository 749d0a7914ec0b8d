/*
 * Wraps the Countly analytics SDK for one activity and adds two more data sources: the Play
 * install referrer and a country and city location. Construction calls Countly.onCreate. Unless a
 * stored flag says the check was already done, it then reads the Play Store version and, on new
 * enough versions, fetches the referrer through InstallReferrerClient and saves it in
 * SharedPreferences. init sets up Countly with the static server URL and starts the session, and
 * the event methods forward to the shared Countly instance. checkLocation gets the last location
 * once the fine-location permission is held and starts FetchAddressIntentService, whose failures
 * come back through AddressResultReceiver.
 */
package com.cyverel.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.HashMap;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.DeviceId;

@SuppressWarnings("ALL")
public class CyveRelTrack {

    private static final String TAG = "Countly";
    /**
     * Passed to ActivityCompat.requestPermissions; the grant result arrives in the host activity's
     * onRequestPermissionsResult under this code, not in this class.
     */
    private final static int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    private Activity _activity;
    /**
     * Guards start and stop so Countly.onStart and onStop run only on a real change of state;
     * repeated start() calls do nothing.
     */
    private boolean mStarted = false;
    private boolean _logEnabled = false;

    private InstallReferrerClient mReferrerClient;

    /**
     * Static, so setServerURL on any instance changes it for all of them; it is read only in init,
     * so it must be set before init to take effect.
     */
    private static String ServerURL = "https://analytics.example";

    private Location mLastLocation;

    private AddressResultReceiver mResultReceiver;

    // Последний полученный адрес
    private String mAddressOutput;

    // Флаг определения адреса
    private boolean mAddressRequested;

    // Поставщик данных о локации
    private FusedLocationProviderClient mFusedLocationClient;

    /**
     * The preference file and keys are shared with InstallReferrerReceiver, which writes
     * ReferrerData into the same file; renaming them here splits the two writers apart.
     */
    static final String SPName = "com.cyverel.track.countly";
    static final String ReferrerChecked = "referrer_checked";
    static final String ReferrerData = "referrer_data";
    static final String GPVersion = "gp_version";
    private SharedPreferences mSharedPref;

    /**
     * The referrer check runs synchronously from the constructor, so the activity must already be
     * able to provide SharedPreferences and the PackageManager.
     */
    public CyveRelTrack(Activity act) {
        _activity = act;
        Countly.onCreate(_activity);
        // Проверка версии Play Store (и получение данных о реферере если это возможно)
        checkReferrerInfo();
    }

    public void init(String key) {
	    if (_logEnabled) Log.d(TAG, "init: "+key);
        // Passes null as the device id with ADVERTISING_ID as its type, leaving Countly to derive
        // the id; start() then begins the session, so init also starts tracking.
        Countly.sharedInstance().init(_activity, ServerURL, key, null, DeviceId.Type.ADVERTISING_ID);
        start();
    }

    public void setServerURL(String url) {
        ServerURL = url;
    }

    public void setLoggingEnabled(boolean b) {
        Countly.sharedInstance().setLoggingEnabled(b);
        _logEnabled = b;
    }

    public void enableCrashReporting() {
        Countly.sharedInstance().enableCrashReporting();
    }

    public void enableParameterTamperingProtection(String salt) {
        Countly.sharedInstance().enableParameterTamperingProtection(salt);
    }

    public void setHttpPostForced(boolean b) {
        Countly.sharedInstance().setHttpPostForced(b);
    }

    public void start() {
	    Log.d(TAG, "Countly start: ");
        if (!mStarted) {
            Countly.sharedInstance().onStart(_activity);
            mStarted = true;
        }
    }

    public void stop() {
        Log.d(TAG, "Countly stop: ");
        if (mStarted) {
            Countly.sharedInstance().onStop();
            mStarted = false;
        }
    }

    public boolean isInitialized() {
        return Countly.sharedInstance().isInitialized();
    }

    public void recordEvent(String Key, int Count) {
        Countly.sharedInstance().recordEvent(Key, Count);
    }

    /**
     * Segmentation uses the "k1=v1;k2=v2" format parsed by convertStringToMap; a null or empty
     * string sends a null map.
     */
    public void recordEvent(String Key, String Segmentation, int Count) {
        Countly.sharedInstance().recordEvent(Key, convertStringToMap(Segmentation), Count);
    }

    public void startEvent(String Key) {
        Countly.sharedInstance().startEvent(Key);
    }

    public void endEvent(String Key) {
        Countly.sharedInstance().endEvent(Key);
    }

    public void endEvent(String Key, String Segmentation, int Count, double Sum) {
        Countly.sharedInstance().endEvent(Key, convertStringToMap(Segmentation), Count, Sum);
    }

    // Разбирает строку вида "k1=v1;k2=v2" в карту сегментации
    private HashMap<String, String> convertStringToMap(String str) {
        // Returns null rather than an empty map for null or empty input. Each part is split at its
        // first '=', so "a=1;b;c=x=y" gives {a=1, c=x=y}: 'b' is dropped, and a repeated key keeps
        // its last value.
        HashMap<String, String> map = null;
        if (str != null && !str.isEmpty()) {
            map = new HashMap<>();
            for (String s : str.split(";")) {
                int pos = s.indexOf("=");
                if (pos < 0) continue;
                map.put(s.substring(0, pos), s.substring(pos + 1));
            }
        }
        return map;
    }

    // ***************************************************************   REFERRER   *****************

    private void checkReferrerInfo() {
        mSharedPref = _activity.getSharedPreferences(SPName, Context.MODE_PRIVATE);

        // Once the flag is set, the referrer and the Play Store version are not queried again for
        // these preferences.
        if (mSharedPref.getBoolean(ReferrerChecked, false)) {
            // Проверяли ранее ничего не делаем
            return;
        }

        PackageManager pm = _activity.getPackageManager();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA);
            int versionCode = pkgInfo.versionCode;
            String ver = pkgInfo.versionName;
            if (_logEnabled) Log.d(TAG, "checkReferrerInfo: "+versionCode+"  "+ver);

            // The version code is stored as a string before any connection attempt, so it is saved
            // even when the referrer cannot be read.
            mSharedPref.edit().putString(GPVersion, String.valueOf(versionCode)).apply();

            // InstallReferrerReceiver uses the same threshold: from this version on the referrer
            // comes from the API, and below it from the broadcast. Below it the checked flag is
            // not set, so this check repeats on every construction.
            if (versionCode >= 80837300) {
                connectStore();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "checkReferrerInfo: Play Store not installed");
            // With no Play Store there is no referrer to fetch, so the check is marked as done for
            // good.
            setReferrerChecked();
        }
    }

    private void connectStore() {
	    if (_logEnabled) Log.d(TAG, "connectStore: ");
        mReferrerClient = InstallReferrerClient.newBuilder(_activity).build();
        mReferrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Only OK and FEATURE_NOT_SUPPORTED end the check; SERVICE_UNAVAILABLE and any
                // other code leave the flag unset, so the next construction tries again.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        Log.d(TAG, "onInstallReferrerSetupFinished: InstallReferrerResponse.OK");
                        processData();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app
                        Log.d(TAG, "onInstallReferrerSetupFinished: InstallReferrerResponse.FEATURE_NOT_SUPPORTED");
                        setReferrerChecked();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established
                        Log.d(TAG, "onInstallReferrerSetupFinished: InstallReferrerResponse.SERVICE_UNAVAILABLE");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    /**
     * Runs from the listener callback after a successful connection; the flag and a non-empty
     * referrer are written in one apply, so they are saved together.
     */
    private void processData() {
        try {
            String installReferrer = mReferrerClient.getInstallReferrer().getInstallReferrer();

            SharedPreferences.Editor e = mSharedPref.edit();
            e.putBoolean(ReferrerChecked, true);
            if (installReferrer!=null && !installReferrer.isEmpty()) {
                e.putString(ReferrerData, installReferrer);
                Log.d(TAG, "processData: "+installReferrer);
            }
            e.apply();

            // Close the service connection after installReferrer setup has finished.
            mReferrerClient.endConnection();
        } catch (RemoteException e) {
            // On RemoteException the flag is not saved, so the check is tried again on the next construction.
            Log.d(TAG, "RemoteException: "+ e);
            mReferrerClient.endConnection();
        }
    }

    private void setReferrerChecked() {
        SharedPreferences.Editor e = mSharedPref.edit();
        e.putBoolean(ReferrerChecked, true);
        e.apply();
    }

// *******************************************************************   REFERRER END   *****************
// *******************************************************************   LOCATION   *****************

    public void checkLocation() {
        // new Handler() ties result delivery to the looper of the calling thread, so checkLocation
        // must be called on a thread that has one, such as the main thread.
        mResultReceiver = new AddressResultReceiver(new Handler());

        // Reset on each call: the flag lets getAddress start the service, and the receiver clears
        // it on a failure reply.
        mAddressRequested = true;
        mAddressOutput = "";

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(_activity);

        // Without the permission only the request is made; nothing in this class resumes after a
        // grant, so the location is fetched only when checkLocation is called again with the
        // permission held.
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            Log.d(TAG, "checkLocation: Permit");
            getAddress();
        }
    }

    private class AddressResultReceiver extends ResultReceiver {
        AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         * Runs only for failure replies, since the service sends it nothing on success; resultData
         * carries the error message under RESULT_DATA_KEY.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Store and log the address string or an error message sent from the intent service.
            mAddressOutput = resultData.getString(Constants.RESULT_DATA_KEY);
            Log.d(TAG, "onReceiveResult: "+mAddressOutput);

            // Запрос адреса завершён
            mAddressRequested = false;
        }
    }

    private boolean checkPermissions() {
        // Checks only ACCESS_FINE_LOCATION, so the coarse permission alone counts as not granted.
        return ActivityCompat.checkSelfPermission(_activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        // This branch applies if the user denied the request previously, but didn't check
        // the "Don't ask again" checkbox; the permission is requested again either way.
        if (ActivityCompat.shouldShowRequestPermissionRationale(_activity,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            Log.i(TAG, "Displaying permission rationale to provide additional context.");

            ActivityCompat.requestPermissions(_activity,
                    new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
                    REQUEST_PERMISSIONS_REQUEST_CODE);

        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            ActivityCompat.requestPermissions(_activity,
                    new String[] { android.Manifest.permission.ACCESS_FINE_LOCATION },
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Запускаем сервис на получение данных о "стране-городе" с ответом в приёмник
     */
    private void startIntentService() {
        // The receiver and the location travel as Parcelable extras; this runs only from
        // getAddress after mLastLocation is set to a non-null value.
        Intent intent = new Intent(_activity, FetchAddressIntentService.class);
        intent.putExtra(Constants.RECEIVER, mResultReceiver);
        intent.putExtra(Constants.LOCATION_DATA_EXTRA, mLastLocation);
        _activity.startService(intent);
    }

    @SuppressWarnings("MissingPermission")
    private void getAddress() {
        // getLastLocation can succeed with null when no fix is cached; the listeners are tied to
        // the activity, so they are dropped if it stops before the task finishes.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(_activity, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Получен объект Location фиксируем его (если location != null)
                        if (location == null) {
                            Log.w(TAG, "onSuccess:null");
                            return;
                        }

                        mLastLocation = location;

                        // Определить наличие геокодера
                        if (!Geocoder.isPresent()) {
                            Log.d(TAG, _activity.getString(R.string.no_geocoder_available));
                            return;
                        }

                        // The service starts only while the flag set by checkLocation is still
                        // true.
                        if (mAddressRequested) {
                            startIntentService();
                        }
                    }
                })
                .addOnFailureListener(_activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failures are only logged; the request flag stays set and no retry is
                        // made.
                        Log.w(TAG, "getLastLocation:onFailure", e);
                    }
                });
    }

}
