/*
 * Receives login results: a JSON profile on success, an error message on failure.
 */
package com.cyverel.unity.wechat;

public interface WechatListener {
    public void onLoginSuccess(String json);
    public void onLoginFailed(String json);
}
