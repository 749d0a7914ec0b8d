package com.cyverel.unity.wechat.uikit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {
    private static String TAG = "NetworkUtil";

    /**
     * GETs the url off the main thread and sends the handler a message with that what and the body
     * under "result"; a failed request hands on an empty body, which the callers' JSON parse rejects.
     */
    public static void sendWxAPI(final Handler handler, final String url, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty when get throws, so the handler always gets a message for this what.
                String result = "";
                try {
                    result = get(url);
                } catch (IOException e) {
                    Log.e(TAG, "sendWxAPI: " + e);
                }
                Bundle data = new Bundle();
                data.putString("result", result);
                // obtainMessage binds the message to this handler, so it is handled on the
                // handler's thread, not this worker.
                Message msg = handler.obtainMessage(what);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    // Decodes the body with the charset that the response names, else HTTP's default ISO-8859-1
    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            String charset = "ISO-8859-1";
            String type = conn.getContentType();
            if (type != null) {
                for (String part : type.split(";")) {
                    part = part.trim();
                    // Matched case-insensitively; a later charset parameter overrides an earlier
                    // one.
                    if (part.toLowerCase().startsWith("charset=")) {
                        // An unsupported name makes toString throw UnsupportedEncodingException,
                        // which callers see as an IOException.
                        charset = part.substring("charset=".length());
                    }
                }
            }
            // Throws for an error status, so an error body is never returned.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString(charset);
        } finally {
            conn.disconnect();
        }
    }
}
