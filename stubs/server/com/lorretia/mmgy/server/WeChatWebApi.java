// Stands in for WeChat's web API (api.weixin.qq.com: sns/oauth2/access_token, sns/userinfo), served on the SDK
// server stand-in. A login code (from the WeChat open SDK stand-in) is traded once for an access token and a new
// open id; userinfo answers for a token with the open id it was given, naming a WeChat user made up for that id.
package com.lorretia.mmgy.server;

import com.google.gson.Gson;
import com.peldaria.gamesdk.server.SdkServer;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class WeChatWebApi {
    private static final Set<String> usedCodes = new HashSet<>();
    private static final Map<String, String> tokens = new HashMap<>(); // access token -> open id
    private static boolean served;

    /** Serves the API on the SDK server stand-in (started if need be) and points wx.api.url at it. */
    public static synchronized SdkServer start() {
        SdkServer server = SdkServer.get();
        if (!served) {
            server.handle("/sns/", WeChatWebApi::serve);
            served = true;
        }
        System.setProperty("wx.api.url", server.url());
        return server;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        synchronized (WeChatWebApi.class) {
            String path = exchange.getRequestURI().getPath();
            String code = q.get("code");
            String openId = tokens.get(q.get("access_token"));
            if (path.equals("/sns/oauth2/access_token") && code != null && !code.isEmpty() && usedCodes.add(code)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                openId = "o" + UUID.randomUUID().toString().replace("-", "").substring(0, 27);
                tokens.put(token, openId);
                answer.put("access_token", token);
                answer.put("expires_in", 7200);
                answer.put("openid", openId);
                answer.put("scope", "snsapi_userinfo");
            } else if (path.equals("/sns/userinfo") && openId != null && openId.equals(q.get("openid"))) {
                answer.put("openid", openId);
                answer.put("nickname", "微信用户" + openId.substring(1, 5));
                answer.put("headimgurl", SdkServer.get().url() + "sns/headimg/" + openId);
            } else {
                answer.put("errcode", path.equals("/sns/userinfo") ? 40001 : 40029);
                answer.put("errmsg", path.equals("/sns/userinfo") ? "invalid credential" : "invalid code");
            }
        }
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
