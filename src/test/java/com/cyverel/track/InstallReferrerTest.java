/*
 * Checks what building a CyveRelTrack writes about the install referrer into its
 * SharedPreferences, for each kind of Play Store that PlayStore.install registers. With version
 * 80837300 and a referrer service, the referrer, a checked flag and the store version are saved,
 * and the referrer is read only once. With no store, or a store without the service, only the flag
 * is set. With version 80000000 only the version is saved. The INSTALL_REFERRER broadcast to
 * InstallReferrerReceiver is logged every time but saved only for version 80000000.
 */
package com.cyverel.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cyverel.PlayStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ly.count.android.sdk.Countly;
import standin.InstallReferrerService;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences(CyveRelTrack.SPName, Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        Countly.sharedInstance().halt();
    }

    private void construct() {
        new CyveRelTrack(activity);
        // Runs what the constructor posted to the main looper before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCurrentPlayStoreGivesTheReferrerOnce() {
        PlayStore.install(80837300, new InstallReferrerService("utm_source=first"));
        construct();
        assertEquals("utm_source=first", prefs.getString(CyveRelTrack.ReferrerData, null));
        assertTrue(prefs.getBoolean(CyveRelTrack.ReferrerChecked, false));
        assertEquals("80837300", prefs.getString(CyveRelTrack.GPVersion, null));

        // A second referrer from the same store is ignored, because the checked flag is already
        // set.
        PlayStore.install(80837300, new InstallReferrerService("utm_source=second"));
        construct();
        assertEquals("utm_source=first", prefs.getString(CyveRelTrack.ReferrerData, null));
    }

    @Test
    public void noPlayStoreOrNoReferrerServiceSetsTheFlagWithoutAReferrer() {
        construct();
        assertTrue(prefs.getBoolean(CyveRelTrack.ReferrerChecked, false));
        // Cleared so the next case starts without the flag left by this one.
        prefs.edit().clear().apply();

        // The store exists but offers no referrer service.
        PlayStore.install(80837300, null);
        construct();
        assertTrue(prefs.getBoolean(CyveRelTrack.ReferrerChecked, false));
        assertNull(prefs.getString(CyveRelTrack.ReferrerData, null));
    }

    @Test
    public void anOlderPlayStoreIsOnlyNoted() {
        PlayStore.install(80000000, new InstallReferrerService("utm_source=old"));
        construct();
        assertEquals("80000000", prefs.getString(CyveRelTrack.GPVersion, null));
        // With this version the flag stays unset and no referrer is stored.
        assertFalse(prefs.getBoolean(CyveRelTrack.ReferrerChecked, false));
        assertNull(prefs.getString(CyveRelTrack.ReferrerData, null));
    }

    /**
     * Registers the store at the given version without a service and delivers the broadcast
     * straight to the receiver. It checks the first "CampaignTracking" log line, then clears the
     * log so the next call's get(0) sees its own line.
     */
    private void broadcast(int playStoreVersion) {
        PlayStore.install(playStoreVersion, null);
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=broadcast");
        new InstallReferrerReceiver().onReceive(activity, intent);
        assertEquals("campaign referrer: utm_source=broadcast", ShadowLog.getLogsForTag("CampaignTracking").get(0).msg);
        ShadowLog.clear();
    }

    @Test
    public void theBroadcastIsSavedOnlyForAnOlderPlayStoreAndAlwaysForwarded() {
        // Runs in this order because the second call registers the package again at the lower
        // version.
        broadcast(80837300);
        assertNull(prefs.getString(CyveRelTrack.ReferrerData, null));
        broadcast(80000000);
        assertEquals("utm_source=broadcast", prefs.getString(CyveRelTrack.ReferrerData, null));
    }
}
