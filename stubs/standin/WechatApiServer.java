/*
 * Stand-in for WeChat's web API, a sign-in service that is not here: a loopback HTTP server for
 * sns/oauth2/access_token, sns/auth, sns/oauth2/refresh_token and sns/userinfo that issues and checks
 * its own codes and tokens for the one user whom its starter names. It answers JSON in UTF-8 with a
 * Content-Type that names no charset until nameCharset() is called; a reply that succeeds carries
 * errcode only from sns/auth. route() sends the code's https://api.weixin.qq.com URLs to it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class WechatApiServer {
    private static final String API_HOST = "api.weixin.qq.com";
    private static final String PORT_PROPERTY = "standin.wechat.port";

    private final String appId;
    private final String secret;
    private final String nickname;
    private final String headImageUrl;
    private final String unionId;
    private final String openId = token();
    private final Set<String> codes = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> accessTokens = Collections.synchronizedSet(new HashSet<>());
    private final Set<String> refreshTokens = Collections.synchronizedSet(new HashSet<>());
    private final HttpServer server;
    private volatile String contentType = "application/json";

    public WechatApiServer(String appId, String secret, String nickname, String headImageUrl, String unionId) throws IOException {
        this.appId = appId;
        this.secret = secret;
        this.nickname = nickname;
        this.headImageUrl = headImageUrl;
        this.unionId = unionId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sns/", this::handle);
        server.start();
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The code that the WeChat app hands the game once the user agrees to log in. */
    public String issueCode() {
        String code = token();
        codes.add(code);
        return code;
    }

    public void expireAccessTokens() {
        accessTokens.clear();
    }

    public void expireRefreshTokens() {
        refreshTokens.clear();
    }

    public void nameCharset() {
        contentType = "application/json; charset=UTF-8";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        JSONObject answer;
        try {
            answer = answer(exchange.getRequestURI().getPath(), q);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String path, Map<String, String> q) throws JSONException {
        boolean validToken = accessTokens.contains(q.get("access_token")) && openId.equals(q.get("openid"));
        switch (path) {
            case "/sns/oauth2/access_token":
                if (!appId.equals(q.get("appid")) || !secret.equals(q.get("secret"))) return error(40125, "invalid appsecret");
                if (!codes.remove(q.get("code"))) return error(40029, "invalid code");
                String refreshToken = token();
                refreshTokens.add(refreshToken);
                return tokens(refreshToken).put("unionid", unionId);
            case "/sns/oauth2/refresh_token":
                if (!appId.equals(q.get("appid")) || !refreshTokens.contains(q.get("refresh_token"))) return error(40030, "invalid refresh_token");
                return tokens(q.get("refresh_token"));
            case "/sns/auth":
                return validToken ? error(0, "ok") : error(42001, "access_token expired");
            case "/sns/userinfo":
                if (!validToken) return error(42001, "access_token expired");
                return new JSONObject().put("openid", openId).put("nickname", nickname)
                        .put("headimgurl", headImageUrl).put("unionid", unionId);
            default:
                return error(40066, "invalid url");
        }
    }

    private JSONObject tokens(String refreshToken) throws JSONException {
        String accessToken = token();
        accessTokens.add(accessToken);
        return new JSONObject().put("access_token", accessToken).put("expires_in", 7200)
                .put("refresh_token", refreshToken).put("openid", openId).put("scope", "snsapi_userinfo");
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }

    /** Sends https://api.weixin.qq.com to this server from now on; other https hosts are left as they are. */
    public void route() throws IOException {
        System.setProperty(PORT_PROPERTY, String.valueOf(server.getAddress().getPort()));
        final URL https = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (!API_HOST.equals(url.getHost())) return new URL(https, url.toString()).openConnection();
                    return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
                }
            });
        } catch (Error factorySetBefore) {
            // the factory reads the port anew for each connection
        }
    }

    public void stop() {
        server.stop(0);
    }
}
