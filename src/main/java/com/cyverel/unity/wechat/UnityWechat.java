/*
 * Bridges a host activity to the WeChat SDK for login and webpage sharing, keeping login tokens in
 * static fields that are mirrored to private preferences. The constructor must run first, because
 * it sets the preferences, the response handler and the instance that sharedInstance returns.
 * initialize then registers the app and reloads saved tokens. login either starts an authorization
 * request or, when a union id is stored, validates the saved access token. Token checks, refreshes
 * and profile fetches go out through NetworkUtil and are parsed in WxApiHandler under the matching
 * code: 2 leads to 4 or 3, 3 leads to 4 or a fresh authorization, and 4 reports the profile to the
 * listener.
 */
package com.cyverel.unity.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyverel.unity.wechat.uikit.NetworkUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityWechat {
    public static boolean isDebug = false;
    private static String TAG = "UnityWechat";

    /**
     * Token state is static, so every instance and the nested handler share one copy; loadToken
     * fills it and saveToken writes it back.
     */
    private static String openId;
    private static String accessToken;
    private static String refreshToken;
    private static String unionId;
    private static String infoJson;
    public static String secretId;
    public static String appId;
    /**
     * State string of the last authorization request; WechatHandler compares the reply's state
     * against it.
     */
    public static String reqState;
    static SharedPreferences sharedPreferences;

    /**
     * Replaced by each constructor call and passed to NetworkUtil for the check, refresh and
     * profile requests.
     */
    private static WxApiHandler handler;

    private IWXAPI api;
    private Activity activity;
    private WechatHandler wechatHandler;
    /**
     * Set by the constructor to the newest instance; sharedInstance returns null before any
     * instance is built.
     */
    private static UnityWechat _this;
    private WechatListener listener;

    private static class WxApiHandler extends Handler {
        public void handleMessage(Message msg) {
            int id = msg.what;
            Bundle bundle = msg.getData();

            switch (id) {
                // Reply to the sns/auth token check: errcode 0 means the token still works, so the
                // profile is fetched next under code 4; any other value tries a refresh under code
                // 3.
                case 2:
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        // getInt throws JSONException when errcode is missing, which ends in
                        // onLoginFailed.
                        int errcode = jsonObject.getInt("errcode");
                        if (errcode == 0) {
                            // continue get userinfo ..
                            String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId);
                            NetworkUtil.sendWxAPI(handler, url, 4);
                        } else {
                            // may be token expired , refresh access_token
                            String url = String.format("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s", appId, refreshToken);

                            NetworkUtil.sendWxAPI(handler, url, 3);
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        UnityWechat.sharedInstance().getListener().onLoginFailed(e.getMessage());
                    }

                    break;
                case 3: {
                    try {
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));
                        // optInt yields 0 when errcode is absent, so a refresh reply that carries
                        // only tokens counts as success; only an explicit non-zero code falls
                        // through to a new authorization.
                        int errcode = jsonObject.optInt("errcode");
                        if (errcode == 0) {
                            openId = jsonObject.getString("openid");
                            accessToken = jsonObject.getString("access_token");
                            refreshToken = jsonObject.getString("refresh_token");
                            // unionId is not read from this reply; saveToken rewrites the one
                            // already held.
                            saveToken();
                            // Refresh Success, try get UserInfo.
                            String url = String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s", accessToken, openId);
                            NetworkUtil.sendWxAPI(handler, url, 4);
                        } else {
                            // The refresh failed, so the user must authorize again with a new
                            // random state such as "0.73..."; this request also replaces reqState.
                            sharedInstance().sendAuth(String.valueOf(new SecureRandom().nextDouble()));
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        UnityWechat.sharedInstance().getListener().onLoginFailed(e.getMessage());
                    }
                }

                break;
                case 4: {
                    try {
                        // Profile reply; a missing nickname or headimgurl throws JSONException and
                        // is reported through onLoginFailed.
                        JSONObject jsonObject = new JSONObject(bundle.getString("result"));

                        String value = jsonObject.getString("nickname");
                        // Example: an ASCII name such as "abc" round-trips in GB2312, the first
                        // charset tried, so the re-decode below returns it unchanged.
                        String encoding = getEncoding(value);
                        // only a name that round-trips in ISO-8859-1 is UTF-8 read a byte per char; in any other charset it is text already
                        value = new String(value.getBytes(encoding), "ISO-8859-1".equals(encoding) ? "utf-8" : encoding);

                        JSONObject tObj = new JSONObject();
                        tObj.put("name", value);
                        tObj.put("unionId", unionId);
                        tObj.put("headImageUrl", jsonObject.getString("headimgurl"));

                        // The success payload holds name, unionId and headImageUrl; unionId comes
                        // from the stored token state, not from this reply.
                        UnityWechat.sharedInstance().getListener().onLoginSuccess(tObj.toString());
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                        UnityWechat.sharedInstance().getListener().onLoginFailed(e.getMessage());
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, e.getMessage());
                        UnityWechat.sharedInstance().getListener().onLoginFailed(e.getMessage());
                    }

                    break;
                }
                case 5: {
                    byte[] data = bundle.getByteArray("imgdata");
                    if (data != null) {
                        BitmapFactory.decodeByteArray(data, 0, data.length);
                    }
                }
                break;
            }
        }
    }

    private void registerApp() {
        // Needs api to be set, so it can only run after createWXAPI in initialize.
        api.registerApp(appId);
    }

    public static UnityWechat sharedInstance() {
        return _this;
    }

    public UnityWechat(Activity ac) {
        activity = ac;
        // Preferences are set here, before initialize, because saveData and readData depend on
        // them.
        sharedPreferences = ac.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        wechatHandler = new WechatHandler();
        handler = new WxApiHandler();
        _this = this;
    }

    public void initialize(String appId, String secretId, WechatListener listener) {
        // The parameters shadow the static fields, so these assignments write the statics that
        // WechatHandler reads when it builds the token URL.
        this.appId = appId;
        this.secretId = secretId;
        this.saveData("appId", appId);

        // The true flag asks the SDK to check the app signature; api must exist before login,
        // sharing or isWXAppInstalled are called.
        api = WXAPIFactory.createWXAPI(activity, appId, true);
        registerApp();

        this.listener = listener;
        // Restores tokens saved in an earlier session; on a first run every value is null, so
        // login goes to authorization.
        loadToken();
        Log.d(TAG, "UnityWechat Initialize");
    }

    public void login(String obj) {
        // A stored union id is taken as proof of a past login, so only the token is checked;
        // otherwise the user authorizes through the WeChat app.
        if (unionId == null || unionId.isEmpty()) {
            // need auth..
            sendAuth(obj);
        } else {
            doCheckToken();
        }
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    void sendAuth(String obj) {
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope grants the profile access that the later userinfo call needs.
        req.scope = "snsapi_userinfo";
        req.state = obj;
        // The state is kept here so that WechatHandler can match it when the reply arrives.
        reqState = obj;
        api.sendReq(req);
    }

    public void checkToken(Bundle bundle) {
        try {
            // Parses the code-for-token reply that WechatHandler handles as message 1; a missing
            // openid, access_token, refresh_token or unionid throws and is reported through
            // onLoginFailed.
            JSONObject jsonObject = new JSONObject(bundle.getString("result"));
            openId = jsonObject.getString("openid");
            accessToken = jsonObject.getString("access_token");
            refreshToken = jsonObject.getString("refresh_token");
            unionId = jsonObject.getString("unionid");
            if (isDebug) {
                Log.d(TAG, "unionId:" + unionId);
            }
            saveToken();
            // The new token is validated straight away, which carries on to the profile fetch.
            doCheckToken();
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
            listener.onLoginFailed(e.getMessage());
        }
    }

    void doCheckToken() {
        // With no access token or open id, nothing is sent and the listener gets no callback.
        if (accessToken != null && openId != null) {
            Log.d(TAG, "check token");
            // try check
            final String url = String.format("https://api.weixin.qq.com/sns/auth?access_token=%s&openid=%s", accessToken, openId);
            NetworkUtil.sendWxAPI(handler, url, 2);
        }
    }

    public void shareWebpage(int scene, String url, String title, String content) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        msg.thumbData = null;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The title doubles as the transaction id, so two shares with the same title carry the
        // same transaction.
        req.transaction = title;
        req.message = msg;
        req.scene = scene;
        // This is the logged-in open id, or null before any login or saved token.
        req.userOpenId = openId;
        api.sendReq(req);
    }

    // returns the first charset in which the string round-trips unchanged, or "" if none does
    private static String getEncoding(String str) {
        // Order matters: GB2312 is tried first, so any string it can represent is reported as
        // GB2312 even when another listed charset would also match.
        String[] list = {"GB2312", "ISO-8859-1", "UTF-8", "GBK", "Big5", "UTF-16LE", "Shift_JIS", "EUC-JP"};
        for (int i = 0; i < list.length; i++) {
            try {
                String encode = list[i];
                if (str.equals(new String(str.getBytes(encode), encode))) {
                    return encode;
                }
            } catch (Exception e) {
            }
        }
        return "";
    }

    public static void saveData(String key, String value) {
        // apply writes asynchronously; a null value removes the key, as SharedPreferences defines
        // for putString.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static String readData(String key) {
        // Returns null for a key that was never saved.
        return sharedPreferences.getString(key, null);
    }

    public static void saveToken() {
        saveData("openId", openId);
        saveData("accessToken", accessToken);
        saveData("refreshToken", refreshToken);
        saveData("unionId", unionId);
        // infoJson is only ever set by loadToken, so it is written back as it was loaded.
        saveData("infoJson", infoJson);
    }

    public static void loadToken() {
        openId = readData("openId");
        accessToken = readData("accessToken");
        refreshToken = readData("refreshToken");
        unionId = readData("unionId");
        infoJson = readData("infoJson");
    }

    public WechatHandler getHandler() {
        return wechatHandler;
    }

    public WechatListener getListener() {
        return listener;
    }

    public Activity getUnityActivity() {
        return activity;
    }
}
