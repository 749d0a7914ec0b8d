package com.cyverel.track;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ly.count.android.sdk.Countly;

public class FetchAddressIntentService extends IntentService {

    private static final String TAG = "Countly";

    private ResultReceiver mReceiver;

    @SuppressWarnings("WeakerAccess")
    public FetchAddressIntentService() {
        super(TAG);
    }

    // Проверяем чтобы передали корректные параметры для запуска в этот сервис
    @Override
    protected void onHandleIntent(Intent intent) {
        // Stays empty unless an exception sets it, which is how the no-address branch tells "no
        // result" from a geocoder failure.
        String errorMessage = "";

        // Получаем receiver для отправки результата. Сам приёмник в CyveRelTrack
        mReceiver = intent.getParcelableExtra(Constants.RECEIVER);

        // Проверяем что receiver передан
        if (mReceiver == null) {
            // Without a receiver no failure can be reported, so the request is dropped silently
            // apart from this log.
            Log.wtf(TAG, "No receiver received. There is nowhere to send the results.");
            return;
        }

        // Читаем локацию из интента
        Location location = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);

        // Проверяем передали ли локацию
        if (location == null) {
            errorMessage = getString(R.string.no_location_data_provided);
            Log.wtf(TAG, errorMessage);
            deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
            return;
        }

        // Вот тут получаем данные от системы об адресе по координатам
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        // Left null when getFromLocation throws, so the empty-result branch below also covers both
        // catch paths.
        List<Address> addresses = null;

        try {
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    // 1 адрес затребовали
                    1);
        } catch (IOException ioException) {
            // Network or other IO problems
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, ioException);
        } catch (IllegalArgumentException illegalArgumentException) {
            // Invalid lat/long
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". " + "Latitude = " + location.getLatitude() +
                    ", Longitude = " + location.getLongitude(), illegalArgumentException);
        }

        // Failures go back to the receiver; success does not call the receiver at all, so
        // CyveRelTrack's request flag stays set after a found address.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                errorMessage = getString(R.string.no_address_found);
                Log.e(TAG, errorMessage);
            }
            deliverResultToReceiver(Constants.FAILURE_RESULT, errorMessage);
        } else {
            Address address = addresses.get(0);
            // Country code, locality or both may be null for some addresses and are passed on to
            // Countly as they are.
            String country = address.getCountryCode(); // Получаем код страны
            String city = address.getLocality(); // Получаем название города
            // Coordinates are sent as "lat,lon", for example "55.75,37.61".
            String coordinates = location.getLatitude()+","+location.getLongitude(); // Получаем координаты

            Countly.sharedInstance().setLocation(country, city, coordinates, null);

            Log.i(TAG, getString(R.string.address_found));
        }
    }

    /**
     * Отправляем код результата и сообщение в приёмник
     */
    private void deliverResultToReceiver(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.RESULT_DATA_KEY, message);
        mReceiver.send(resultCode, bundle);
    }

}
