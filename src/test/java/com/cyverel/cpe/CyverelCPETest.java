/*
 * Checks CyverelCPE's id flow on Robolectric. A getter first returns "0". The id then arrives on
 * another thread and is sent to Unity, which shows up as the last log line tagged "Unity". A new
 * CyverelCPE on the same application then returns the saved id at once. An unreadable advertising
 * id, "-1", is kept in memory but is neither written to the shared preferences nor sent.
 */
package com.cyverel.cpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BiFunction;

import com.cyverel.Poll;

@RunWith(RobolectricTestRunner.class)
public class CyverelCPETest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the latest message sent to Unity, or null if nothing has been sent yet.
     */
    private static String unityReceived() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    // "0" at first, the id then reaches Unity, and a later run returns it at once
    private void idArrivesReachesUnityAndIsRestored(String callback, BiFunction<CyverelCPE, String, String> getId) {
        CyverelCPE cpe = new CyverelCPE(app);
        cpe.init("GO");
        assertEquals("0", getId.apply(cpe, callback));
        Poll.until(() -> unityReceived() != null);
        String msg = unityReceived();
        // The id is the text between this prefix and the closing ")". For example,
        // "UnitySendMessage(GO, OnAAID, abc)" gives "abc".
        String prefix = "UnitySendMessage(GO, " + callback + ", ";
        assertTrue(msg, msg.startsWith(prefix));

        // A second instance on the same application reads the same SharedPreferences, so its
        // getter must return the saved id instead of "0".
        CyverelCPE later = new CyverelCPE(app);
        later.init("GO");
        assertEquals(msg.substring(prefix.length(), msg.length() - 1), getId.apply(later, callback));
    }

    @Test
    public void aaidArrivesLaterReachesUnityAndIsRestoredOnTheNextRun() {
        idArrivesReachesUnityAndIsRestored("OnAAID", CyverelCPE::getAAID);
    }

    @Test
    public void unavailableAaidIsCachedButNeitherPersistedNorSent() {
        CyverelCPE cpe = new CyverelCPE(app);
        cpe.init("GO");
        // Passes the same value that AdvertisingIdAdapter reports when Play services cannot give
        // an id.
        cpe.setAAID("-1");
        assertEquals("-1", cpe.getAAID("OnAAID"));
        assertFalse(cpe.getSP().contains(CyverelCPE.aaid_key));
        assertEquals(null, unityReceived());
    }

    @Test
    public void udidArrivesReachesUnityAndIsRestoredOnTheNextRun() {
        idArrivesReachesUnityAndIsRestored("OnUDID", CyverelCPE::getUDID);
    }
}
