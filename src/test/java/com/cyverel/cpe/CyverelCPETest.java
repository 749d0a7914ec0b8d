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

import com.cyverel.Poll;

@RunWith(RobolectricTestRunner.class)
public class CyverelCPETest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static String unityReceived() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aaidArrivesLaterReachesUnityAndIsRestoredOnTheNextRun() {
        CyverelCPE cpe = new CyverelCPE(app);
        cpe.init("GO");
        assertEquals("0", cpe.getAAID("OnAAID"));
        Poll.until(() -> unityReceived() != null);
        String msg = unityReceived();
        assertTrue(msg, msg.startsWith("UnitySendMessage(GO, OnAAID, "));
        String id = msg.substring("UnitySendMessage(GO, OnAAID, ".length(), msg.length() - 1);

        CyverelCPE later = new CyverelCPE(app);
        later.init("GO");
        assertEquals(id, later.getAAID("OnAAID"));
    }

    @Test
    public void unavailableAaidIsCachedButNeitherPersistedNorSent() {
        CyverelCPE cpe = new CyverelCPE(app);
        cpe.init("GO");
        cpe.setAAID("-1");
        assertEquals("-1", cpe.getAAID("OnAAID"));
        assertFalse(cpe.getSP().contains(CyverelCPE.aaid_key));
        assertEquals(null, unityReceived());
    }

    @Test
    public void udidArrivesReachesUnityAndIsRestoredOnTheNextRun() {
        CyverelCPE cpe = new CyverelCPE(app);
        cpe.init("GO");
        assertEquals("0", cpe.getUDID("OnUDID"));
        Poll.until(() -> unityReceived() != null);
        String msg = unityReceived();
        assertTrue(msg, msg.startsWith("UnitySendMessage(GO, OnUDID, "));
        String id = msg.substring("UnitySendMessage(GO, OnUDID, ".length(), msg.length() - 1);

        CyverelCPE later = new CyverelCPE(app);
        later.init("GO");
        assertEquals(id, later.getUDID("OnUDID"));
    }
}
