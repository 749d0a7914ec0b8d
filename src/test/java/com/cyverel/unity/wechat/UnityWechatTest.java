/*
 * Tests UnityWechat with WXAPIFactory statically mocked, so every IWXAPI it creates is the one
 * Mockito mock. A WechatApiServer issues codes and lets the test expire its tokens. A login sends
 * a SendAuth.Req, and the test plays WeChat's answer through getHandler().onResp; the listener
 * then gets either the user's info as JSON or a failure. A later login succeeds from what the
 * first one saved without another answer. With both tokens expired, it sends a second SendAuth.Req
 * and does not succeed. shareWebpage sends exactly one web page message.
 */
package com.cyverel.unity.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.verify;

import android.app.Activity;

import com.cyverel.Poll;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WechatApiServer;

@RunWith(RobolectricTestRunner.class)
public class UnityWechatTest {
    /**
     * A non-ASCII nickname, so decoding the user-info body with the wrong charset would change it.
     */
    private static final String NICKNAME = "微信用户";

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One shared mock, so onlySent and sentAuthRequests count every sendReq since setUp.
     */
    private final IWXAPI api = mock(IWXAPI.class);
    private MockedStatic<WXAPIFactory> factory;
    private WechatApiServer server;

    static class Listener implements WechatListener {
        String success;
        String failure;

        @Override
        public void onLoginSuccess(String json) {
            success = json;
        }

        @Override
        public void onLoginFailed(String json) {
            failure = json;
        }
    }

    @Before
    public void setUp() throws Exception {
        factory = mockStatic(WXAPIFactory.class);
        // Whatever arguments are passed, UnityWechat gets the same mock.
        factory.when(() -> WXAPIFactory.createWXAPI(any(), anyString(), anyBoolean())).thenReturn(api);
        server = new WechatApiServer("wx-app", "wx-secret", NICKNAME, "https://img.example/head.png", "union-1");
        server.route();
    }

    @After
    public void tearDown() {
        factory.close();
        server.stop();
    }

    private Listener initialize() {
        Listener listener = new Listener();
        new UnityWechat(activity).initialize("wx-app", "wx-secret", listener);
        return listener;
    }

    /**
     * verify passes only if sendReq was called exactly once so far. The captured request is then
     * cast to the expected type, and the cast fails if it is another kind.
     */
    private <T extends BaseReq> T onlySent(Class<T> type) {
        ArgumentCaptor<BaseReq> sent = ArgumentCaptor.forClass(BaseReq.class);
        verify(api).sendReq(sent.capture());
        return type.cast(sent.getValue());
    }

    private static SendAuth.Resp answer(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        return resp;
    }

    /**
     * Waits for either callback, then fails if it was onLoginFailed.
     */
    private static String awaitSuccess(Listener listener) {
        Poll.until(() -> listener.success != null || listener.failure != null);
        assertNull(listener.failure);
        return listener.success;
    }

    private Listener login() {
        Listener listener = initialize();
        UnityWechat.sharedInstance().login("s1");
        SendAuth.Req req = onlySent(SendAuth.Req.class);
        // A login asks for the snsapi_userinfo scope and passes its state on unchanged.
        assertEquals("snsapi_userinfo", req.scope);
        assertEquals("s1", req.state);
        // Answers with ERR_OK, a freshly issued code and the same state, as WeChat would after the
        // user agrees.
        UnityWechat.sharedInstance().getHandler().onResp(answer(BaseResp.ErrCode.ERR_OK, server.issueCode(), "s1"));
        return listener;
    }

    @Test
    public void theFirstLoginAuthorisesAndGivesTheUsersInfo() throws Exception {
        JSONObject user = new JSONObject(awaitSuccess(login()));
        assertEquals(NICKNAME, user.getString("name"));
        assertEquals("union-1", user.getString("unionId"));
        assertEquals("https://img.example/head.png", user.getString("headImageUrl"));

        // The second login must still decode the same nickname after this change on the server.
        server.nameCharset();
        // loginAgain gets no onResp, so this success comes from the tokens saved by the first
        // login.
        assertEquals(NICKNAME, new JSONObject(awaitSuccess(loginAgain())).getString("name"));
    }

    @Test
    public void aTamperedStateOrACancelFails() {
        Listener listener = initialize();
        UnityWechat.sharedInstance().login("s1");
        // The state "other" does not match "s1", so the login fails with the plug-in's fixed
        // message for tampered data.
        UnityWechat.sharedInstance().getHandler().onResp(answer(BaseResp.ErrCode.ERR_OK, server.issueCode(), "other"));
        assertEquals("数据被篡改", listener.failure);

        // A cancel fails with the errcode_cancel string.
        UnityWechat.sharedInstance().getHandler().onResp(answer(BaseResp.ErrCode.ERR_USER_CANCEL, null, "s1"));
        assertEquals(activity.getString(R.string.errcode_cancel), listener.failure);
    }

    @Test
    public void aLaterLoginRefreshesAnExpiredTokenOrAuthorisesAnew() {
        awaitSuccess(login());

        server.expireAccessTokens();
        // Only the access token has expired, so the saved refresh token still gives the user's
        // info.
        assertTrue(awaitSuccess(loginAgain()).contains("union-1"));

        server.expireAccessTokens();
        server.expireRefreshTokens();
        Listener listener = loginAgain();
        // With both tokens expired, the plug-in authorises again, so the count reaches two with
        // the first login's request. No success follows, because no answer is fed back.
        Poll.until(() -> sentAuthRequests() == 2);
        assertNull(listener.success);
    }

    private Listener loginAgain() {
        Listener listener = initialize();
        UnityWechat.sharedInstance().login("s2");
        return listener;
    }

    /**
     * Counts the one-argument calls on the mock whose argument is a SendAuth.Req.
     */
    private long sentAuthRequests() {
        return mockingDetails(api).getInvocations().stream()
                .filter(i -> i.getArguments().length == 1 && i.getArguments()[0] instanceof SendAuth.Req).count();
    }

    @Test
    public void shareWebpageSendsOneWebPageMessage() {
        initialize();
        // The scene value 1 is passed through unchanged as req.scene.
        UnityWechat.sharedInstance().shareWebpage(1, "https://game.example/", "Title", "Content");
        SendMessageToWX.Req req = onlySent(SendMessageToWX.Req.class);
        assertEquals(1, req.scene);
        assertEquals("https://game.example/", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Title", req.message.title);
        assertEquals("Content", req.message.description);
    }
}
