/*
 * Receives WeChat SDK callbacks and turns a successful authorization into a token request. onResp
 * maps the response error code to a string resource. For an authorization reply it either checks
 * the reply's state against UnityWechat.reqState and requests an access token with the returned
 * code, or reports the mapped message to the listener. The token reply is parsed under message
 * code 1 and handed to UnityWechat.checkToken, which continues the login chain.
 */
package com.cyverel.unity.wechat;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyverel.unity.wechat.uikit.NetworkUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WechatHandler extends Handler {
    private static String TAG = "WechatHandler";

    public void handleMessage(Message msg) {
        final int id = msg.what;
        Log.d(TAG, "handleMessage");
        final Bundle bundle = msg.getData();
        switch (id) {
            // Code 1 is the id passed with the code-for-token request in onResp.
            case 1:
                UnityWechat.sharedInstance().checkToken(bundle);
                break;
        }
    }

    public void onReq(BaseReq req) {
        // Every incoming request from WeChat falls to the default case and is ignored.
        switch (req.getType()) {
            default:
                break;
        }
    }

    public void onResp(BaseResp resp) {
        // A string resource id, used as the failure text when an authorization is rejected.
        int result = 0;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        Log.d(TAG, String.valueOf(result));

        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                Log.d(TAG, "onResp: " + sendResp.state);

                // A state that differs from the one sendAuth recorded ends the login with a
                // failure instead of using the code.
                if (sendResp.state.equals(UnityWechat.reqState)) {
                    final String code = sendResp.code;
                    // Exchanges the one-time code for tokens, using the app id and secret stored
                    // by initialize.
                    final String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", UnityWechat.appId, UnityWechat.secretId, code);
                    NetworkUtil.sendWxAPI(this, url, 1);
                } else {
                    UnityWechat.sharedInstance().getListener().onLoginFailed("数据被篡改");
                }
            } else {
                UnityWechat.sharedInstance().getListener().onLoginFailed(UnityWechat.sharedInstance().getUnityActivity().getString(result));
            }
        }

        // Share replies are only logged; the listener is not told about them.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            SendMessageToWX.Resp sendResp = (SendMessageToWX.Resp) resp;
            Log.d(TAG, "SendMessageToWX.Resp error code:" + sendResp.errCode);
        }
    }
}
