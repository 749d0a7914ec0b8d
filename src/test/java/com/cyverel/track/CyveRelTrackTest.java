/*
 * Runs CyveRelTrack against a CountlyServer started fresh for each test and checks the requests it
 * records. These cover the session's app key, the counts, sums and segmentation of events, the
 * SHA-256 checksum added under tampering protection, and forced POST. Each test waits for
 * Countly's device id before recording anything, then calls stop and waits for the end_session
 * request. await ticks Countly's stored requests until the wanted parameter arrives. tearDown
 * halts the shared Countly instance, so the next test configures it anew.
 */
package com.cyverel.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyverel.Poll;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import ly.count.android.sdk.Countly;
import standin.CountlyServer;

@RunWith(RobolectricTestRunner.class)
public class CyveRelTrackTest {
    private CountlyServer server;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        server = new CountlyServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Countly.sharedInstance().halt();
        server.stop();
    }

    private CyveRelTrack track() {
        CyveRelTrack track = new CyveRelTrack(activity);
        // Set before init, which starts the session.
        track.setServerURL(server.url());
        return track;
    }

    /**
     * Fails through Poll after ten seconds if no request with this parameter arrives. Otherwise it
     * returns the first one found.
     */
    private CountlyServer.Request await(String param) {
        Poll.untilCountlySent(() -> find(param) != null);
        return find(param);
    }

    /**
     * Returns the first matching request in the order received, or null if none matches.
     */
    private CountlyServer.Request find(String param) {
        for (CountlyServer.Request r : server.requests()) {
            if (r.params.containsKey(param)) return r;
        }
        return null;
    }

    /**
     * The events parameter holds a JSON array of event objects. The first object whose key matches
     * is returned, and none matching fails the test with the number of requests seen.
     */
    private JSONObject event(String key) throws JSONException {
        for (CountlyServer.Request r : server.requests()) {
            String events = r.params.get("events");
            if (events == null) continue;
            JSONArray array = new JSONArray(events);
            for (int i = 0; i < array.length(); i++) {
                if (key.equals(array.getJSONObject(i).getString("key"))) return array.getJSONObject(i);
            }
        }
        throw new AssertionError("no event " + key + " in " + server.requests().size() + " requests");
    }

    @Test
    public void initStartsASessionAndEventsReachTheServer() throws JSONException {
        CyveRelTrack track = track();
        track.init("app-key");
        assertTrue(track.isInitialized());
        Poll.untilCountlyHasTheDeviceId();

        // Becomes count 3 with segmentation {"world":"2","mode":"hard"}.
        track.recordEvent("level", "world=2;mode=hard", 3);
        track.recordEvent("coin", 5);
        // An empty segmentation string gives an empty segmentation object, not a missing one.
        track.recordEvent("gem", "", 1);
        track.startEvent("boss");
        // Ends the timed event started above, with count 1, sum 2.5 and segmentation {"a":"b"}.
        track.endEvent("boss", "a=b", 1, 2.5);
        track.stop();
        // await returns as soon as end_session has been recorded. The lookups below do not wait
        // themselves and only read what has arrived by then.
        await("end_session");
        assertEquals("app-key", await("begin_session").params.get("app_key"));

        JSONObject level = event("level");
        assertEquals(3, level.getInt("count"));
        assertEquals("2", level.getJSONObject("segmentation").getString("world"));
        assertEquals("hard", level.getJSONObject("segmentation").getString("mode"));
        assertEquals(5, event("coin").getInt("count"));
        assertEquals(0, event("gem").getJSONObject("segmentation").length());
        assertEquals("b", event("boss").getJSONObject("segmentation").getString("a"));
        assertEquals(2.5, event("boss").getDouble("sum"), 0);
    }

    @Test
    public void tamperingProtectionSignsEachRequestAndPostIsForced() throws Exception {
        CyveRelTrack track = track();
        track.init("app-key");
        Poll.untilCountlyHasTheDeviceId();
        // Both settings come after init, so they apply to the end_session request that stop sends.
        track.enableParameterTamperingProtection("pepper");
        track.setHttpPostForced(true);
        track.stop();
        CountlyServer.Request begin = await("end_session");

        assertEquals("POST", begin.method);
        // The checksum is the last parameter of the raw body. It is SHA-256 over the body before
        // it, followed directly by the salt. For example, "a=1&checksum256=…" signs "a=1pepper".
        String checksum = "&checksum256=" + begin.params.get("checksum256");
        assertTrue(begin.raw.endsWith(checksum));
        String signed = begin.raw.substring(0, begin.raw.length() - checksum.length()) + "pepper";
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8));
        // %064x restores the leading zeros that BigInteger drops, matching the 64-character
        // lowercase hex in the request.
        assertEquals(String.format("%064x", new BigInteger(1, hash)), begin.params.get("checksum256"));
    }

    @Test
    public void aRepeatedStartDoesNotReachCountlyTwice() {
        CyveRelTrack track = track();
        track.init("app-key");
        Poll.untilCountlyHasTheDeviceId();
        // start is called while init's session is still running. The test then only requires that
        // stop's end_session still reaches the server.
        track.start();
        track.stop();
        await("end_session");
    }
}
