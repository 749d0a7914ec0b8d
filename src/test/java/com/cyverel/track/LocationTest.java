/*
 * Tests CyveRelTrack.checkLocation and FetchAddressIntentService with a Mockito static mock of
 * LocationServices, whose fused client reports a last location of 55.75, 37.61. With fine-location
 * permission granted, checkLocation starts the address service with that location. The coordinates
 * and the geocoded country and city then reach the Countly server in a later session. Without the
 * permission, it asks for it and starts no service. The service reports a missing location, or an
 * address it cannot find, as FAILURE_RESULT to the ResultReceiver in its intent.
 */
package com.cyverel.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyDouble;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;

import com.cyverel.Poll;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

import ly.count.android.sdk.Countly;
import standin.CountlyServer;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A MockedStatic stays active on its thread until it is closed, so tearDown closes it.
     */
    private MockedStatic<LocationServices> locationServices;
    private final Location lastLocation = new Location("fused");

    @Before
    public void setUp() {
        lastLocation.setLatitude(55.75);
        lastLocation.setLongitude(37.61);
        FusedLocationProviderClient client = mock(FusedLocationProviderClient.class);
        // Tasks.forResult gives an already completed task, so its success callback only needs the
        // main looper to be idled.
        when(client.getLastLocation()).thenReturn(Tasks.forResult(lastLocation));
        locationServices = mockStatic(LocationServices.class);
        locationServices.when(() -> LocationServices.getFusedLocationProviderClient(any(Activity.class))).thenReturn(client);
    }

    @After
    public void tearDown() {
        locationServices.close();
        Countly.sharedInstance().halt();
    }

    /**
     * Built with a null Handler, so onReceiveResult runs on the calling thread and the fields are
     * set by the time onHandleIntent returns. A code of -1 means no result has arrived.
     */
    private static class Receiver extends ResultReceiver {
        int code = -1;
        String message;

        Receiver() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            code = resultCode;
            message = resultData.getString(Constants.RESULT_DATA_KEY);
        }
    }

    private FetchAddressIntentService service() {
        // Creates the service without starting it, so the tests call onHandleIntent themselves on
        // the test thread.
        return Robolectric.buildService(FetchAddressIntentService.class).create().get();
    }

    @Test
    public void theLastLocationBecomesCountlysLocation() throws Exception {
        CountlyServer server = new CountlyServer();
        try {
            // Granted first, so checkLocation asks the location client instead of requesting the
            // permission.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            CyveRelTrack track = new CyveRelTrack(activity);
            track.setServerURL(server.url());
            track.init("app-key");
            Poll.untilCountlyHasTheDeviceId();
            track.checkLocation();
            // Runs the last-location callback, which starts the service. Robolectric only records
            // that intent, so it is handled by hand below.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedService();
            Location sent = intent.getParcelableExtra(Constants.LOCATION_DATA_EXTRA);
            assertEquals(55.75, sent.getLatitude(), 0);

            Address address = new Address(Locale.US);
            address.setCountryCode("RU");
            address.setLocality("Moscow");
            // Every Geocoder built inside this block is a mock that returns the one Moscow
            // address. After the block, Geocoders are real again.
            try (MockedConstruction<Geocoder> geocoders = mockConstruction(Geocoder.class, (geocoder, context) ->
                    when(geocoder.getFromLocation(anyDouble(), anyDouble(), anyInt())).thenReturn(Collections.singletonList(address)))) {
                service().onHandleIntent(intent);
            }
            // Countly holds a location set during a session for the next one
            track.stop();
            // The new session is what carries the location set during the previous one.
            track.start();
            // The location parameter is "latitude,longitude", here "55.75,37.61".
            Poll.untilCountlySent(() -> server.requests().stream().anyMatch(r -> "55.75,37.61".equals(r.params.get("location"))));
            CountlyServer.Request located = server.requests().stream().filter(r -> r.params.containsKey("location")).findFirst().get();
            assertEquals("RU", located.params.get("country_code"));
            assertEquals("Moscow", located.params.get("city"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutPermissionItIsRequestedAndNoServiceStarts() {
        new CyveRelTrack(activity).checkLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // The request must name only ACCESS_FINE_LOCATION.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void theServiceReportsAMissingLocationAndAnAddressNotFound() {
        Receiver receiver = new Receiver();
        // An intent with a receiver but no location must fail with no_location_data_provided.
        Intent intent = new Intent().putExtra(Constants.RECEIVER, receiver);
        service().onHandleIntent(intent);
        assertEquals(Constants.FAILURE_RESULT, receiver.code);
        assertEquals(activity.getString(R.string.no_location_data_provided), receiver.message);

        // Now with a location, but the Geocoder is not mocked and finds no address, so the failure
        // is no_address_found.
        service().onHandleIntent(intent.putExtra(Constants.LOCATION_DATA_EXTRA, lastLocation));
        assertEquals(Constants.FAILURE_RESULT, receiver.code);
        assertEquals(activity.getString(R.string.no_address_found), receiver.message);
    }
}
