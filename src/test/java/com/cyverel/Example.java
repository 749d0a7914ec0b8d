/*
 * Drives the three plug-ins in one Robolectric test, the way the game would, and prints what each
 * one gives back. CyverelCPE's ids arrive later as lines logged under "Unity". CyveRelTrack reads
 * a registered Play Store referrer when it is built, then sends a session and an event to a
 * CountlyServer. UnityWechat completes a login against a WechatApiServer once a hand-made WeChat
 * answer is fed to its handler. Each stage waits through Poll, which fails the test after ten
 * seconds.
 */
package com.cyverel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.cyverel.cpe.CyverelCPE;
import com.cyverel.track.CyveRelTrack;
import com.cyverel.unity.wechat.UnityWechat;
import com.cyverel.unity.wechat.WechatListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.atomic.AtomicReference;

import ly.count.android.sdk.Countly;
import standin.CountlyServer;
import standin.InstallReferrerService;
import standin.WechatApiServer;

/**
 * Plays the Unity game's part for the three plug-ins, with the stand-ins in stubs/, and prints what
 * comes back. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Test
    public void playTheGamesPart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        CyverelCPE cpe = new CyverelCPE(activity);
        // The name given to init is the object that later UnitySendMessage lines address.
        cpe.init("DeviceIds");
        // Each getter returns at once, "0" while the id is still unknown, and sends the id to the
        // named callback once it arrives. The two "Unity" log lines awaited below are those sends.
        print("CyverelCPE.getAAID(\"OnAAID\") returned " + cpe.getAAID("OnAAID"));
        print("CyverelCPE.getUDID(\"OnUDID\") returned " + cpe.getUDID("OnUDID"));
        Poll.until(() -> ShadowLog.getLogsForTag("Unity").size() == 2);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) print("Unity received " + item.msg);

        // The store and its referrer service have to be registered before CyveRelTrack is built,
        // because its constructor is what reads the referrer.
        PlayStore.install(80837300, new InstallReferrerService("utm_source=example&utm_medium=banner"));
        CountlyServer countly = new CountlyServer();
        CyveRelTrack track = new CyveRelTrack(activity);
        // Runs the work the constructor posted to the main looper, so the referrer is in the
        // preferences before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print("install referrer saved: " + activity.getSharedPreferences("com.cyverel.track.countly", Context.MODE_PRIVATE).getString("referrer_data", null));
        // The server URL has to be set before init, because init already starts the session.
        track.setServerURL(countly.url());
        track.init("example-app-key");
        Poll.untilCountlyHasTheDeviceId();
        // The segmentation string is split on ";" and "=", so this event carries
        // {"world":"1","mode":"easy"} with count 1.
        track.recordEvent("level_complete", "world=1;mode=easy", 1);
        track.stop();
        // stop ends the session, and this waits until a request with end_session has reached the
        // server.
        Poll.untilCountlySent(() -> countly.requests().stream().anyMatch(r -> r.params.containsKey("end_session")));
        for (CountlyServer.Request r : countly.requests()) print("Countly server received " + r.method + " " + r.params);
        // Countly is one shared instance, so it is halted before its server goes away and the
        // WeChat stage starts.
        Countly.sharedInstance().halt();
        countly.stop();

        // The nickname, head image URL and union id are what a successful login reports back in
        // its JSON.
        WechatApiServer wechatApi = new WechatApiServer("wx-example", "example-secret", "玩家一号", "https://img.example/head.png", "union-example");
        wechatApi.route();
        // Holds the first callback's text so that Poll can read it; the reference is final, so the
        // listener can capture it.
        AtomicReference<String> result = new AtomicReference<>();
        UnityWechat wechat = new UnityWechat(activity);
        wechat.initialize("wx-example", "example-secret", new WechatListener() {
            @Override
            public void onLoginSuccess(String json) {
                result.set("onLoginSuccess " + json);
            }

            @Override
            public void onLoginFailed(String json) {
                result.set("onLoginFailed " + json);
            }
        });
        print("UnityWechat.isWXAppInstalled() returned " + wechat.isWXAppInstalled());
        // Sends a SendAuth.Req with this state. No WeChat app answers here, so the response is
        // built by hand below.
        wechat.login("example-state");
        // what the game's wxapi.WXEntryActivity hands on once the user agrees in WeChat
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // A code issued by the server, which the plug-in exchanges for tokens.
        resp.code = wechatApi.issueCode();
        // Must match the state given to login, otherwise the plug-in reports a failure instead.
        resp.state = "example-state";
        UnityWechat.sharedInstance().getHandler().onResp(resp);
        // The token and user-info requests run on background threads, so the listener is called
        // later.
        Poll.until(() -> result.get() != null);
        print("WeChat listener got " + result.get());
        wechatApi.stop();
    }
}
