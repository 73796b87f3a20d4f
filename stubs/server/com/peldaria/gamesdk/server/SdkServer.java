// Stands in for the SDK's own server (the account/pay/update server NetworkAgent talks to): a plain
// in-memory server on 127.0.0.1 for tests and local runs, not a rebuild of the real one.
package com.peldaria.gamesdk.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers NetworkAgent's 14 endpoints in the envelope {"code":200,"data":{...}} (errors {"code":N},
 * HTTP 200), from accounts held in memory. Login, visitor login and bind set "Set-Cookie: session=...";
 * later calls are identified by that cookie. SMS codes are printed, not sent. It also serves the
 * user agreement under WEB_URL (anim/protocol.html) and the update package it announces (at a steady
 * pace, as a network does, so a download of a few MB runs for seconds; a Range request gets the rest).
 * <p>
 * Data protocol (the client's crypto.AesUtil): AES/ECB/PKCS5Padding with the key string's UTF-8 bytes
 * cut or zero-padded to 16 bytes, Base64 text. Update info: secret_value = AES(AppOTA JSON,
 * "YOUR_AES_KEY_HERE"). Real-name add: name/id = URL-encoded AES(text, "REPLACE_WITH_KEY"). Pay order:
 * data_secret = Base64(RSA-private-encrypt(AES(JSON, PAY_AES_KEY))), RSA/ECB/PKCS1Padding.
 * <p>
 * One server per JVM: {@link #get()} starts it and points kk.api.url / kk.web.url at it.
 */
public final class SdkServer {

    public static final String UPDATE_KEY = "YOUR_AES_KEY_HERE";
    public static final String REAL_NAME_KEY = "REPLACE_WITH_KEY";
    static final String PAY_AES_KEY = "Dp6f0LjJ0YjJ2m6r";
    /** Private half of AesUtil.PAY_PUBLIC_KEY (PKCS#8, Base64). */
    private static final String PAY_PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQDVYL3G8xkbGKHasCzV00/L76JkL8RLU5a3Zm9V7zc6J1qg3U2YDRRQxYl00PvEePISK3ATDxVt/hozZHOUsLVouk5RGg1Jv1PQ3k5JmRunfhDNZLcPM+nPAYfOHqF/OCfK1Jc0psPIjiP/ilQoBVEeGsmLutljgG9fOm94RwfMZ5G3IWc2HNuPnADQ3lYqGtzlmJN1nHypgWVX1wUVHIIGqEslJuMPaH+CcEhpwU7ZN4zDaiGcLQ7eATX9RaTEY6iT3KhPMKQGN3AjQ/K36RuqJZSJai8tn8EfCkFr58pxrJJqbjTzbHV7jCyikmaRZ0Xi6J3eC7YDbMJa3yHJGgIHAgMBAAECggEAFcM3p95sbZc4uXa6zpYuRHpXjDNTqGvJP+xVJ6UYc2McewgHMskGt5Q7cuwg+YbCXbhgxmOFR9d2Rvk+++fSoMX7rd7j2GUzVbwOrQf4yj+b1BmqaAUJ8DXTlYy0jlFPvFVWv0/Q68K/iNUhbzGCS/k8cXa9rEh8U3CWJOTNtqWbvFwQosUA0/xhd2avZzkcnd3TD5J5yieDAeEZL3KRJeoJBwL+jUdmit+H5Do6v62hloS6H1xJNcCLLZ2SSL9fad/nwZLUeklBzwQjHooe7VQIsvp2In04PIHgKRr2e/K9fNf+XHfPMX15qCWkmLVModZ8jGD8rAFxNx9zQ8hpMQKBgQD8Gb5Bh5mt46/MIpTYRfdw1H1zzm/1j1ErSbc4USRk9VYRECbKfRX4cMGPUDHKbxDQtxOHry1bBGuURK40d8bk0GS8x0Hbkf2SOHE0Mm9AtuMXVRpz3wMUFsBCWyUbx3ifzQI7R0Bn2bVetjjmt636oVPHveiPxhevaGKCiAA/twKBgQDYrapyvXtwLDE+DaqEp4+RGm2Aj55NNSpKYZztmWIfb8K6N6xe9J0G47HfY7Djxwg4BjLESBj9gTYnYU3MjOrjsiHRXevbh3GBh0w5lWSbUvIv04DfNve5aDzYyS/TcS+B5xxUgE5od5ASidaaBwk7JwKBQlMZLgO5T6tglMCwMQKBgQDPpuy90VHWl7sQLFPqKQd+GqkTILG71McJHvkaHEwcFLFF8MXi+FGGiGoHAAljM0TohkRB+Rsk42kxgbj0YsyjYLv5ey9WCtSRAojMc9aLuZkoeOMHGmTQwUSv45+XWCCVkCoMZc45PGxWjUYlVJqr3QLDfjv3YTXVN+gcmKWL1QKBgQDH+bf2/6PeChtEXw6CMbdRvydS4LnEHg4y6dYQf2BNDTOV8+31ESOfiSPPvU0zW6zdL/NIrhXKWadmPuqzn1bl4LBPb7RPPrjmR71048kfhTUaKMSmvi9xgZ+uoDewmKS06lx+LJCw37ArO+XA8D93xXANZe4Vrh8ntzy+/Wq88QKBgGTZ4jhp721/bx7wELgbCBZE+APit8PvYOQna+RT+PG8/TghxzgyF/yBa1rkb3JpXuPMxhZAdNeNcseY8YtPDSISI/KE45JcZA5mIpAjuXiMrFW5CIcME2KSLK8mbG7UfcFL8L2mt9cZ8a2H9Mk8RiBjb5zh/OaP6bS/DxHmpnQu";
    /** Pay app id handed out in login answers and pay orders. */
    public static final String PAY_APP_ID = "3010000001";

    /** One account: a phone account, or a device (visitor) account when device is set. */
    public static final class Account {
        public String phone;
        public String password;
        public String device;
        public final String openId;
        public String realName;
        public String idCard;
        boolean loggedIn;

        Account(String openId) {
            this.openId = openId;
        }
    }

    /** One request as received: path, query and form parameters, Cookie header. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final String cookie;

        Request(String path, Map<String, String> params, String cookie) {
            this.path = path;
            this.params = params;
            this.cookie = cookie;
        }
    }

    private static SdkServer instance;

    private final HttpServer server;
    private final String url;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new HashMap<>();      // by phone
    private final Map<String, Account> devices = new HashMap<>();       // by X-Device
    private final Map<String, Account> sessions = new HashMap<>();      // by session value
    private final Map<String, String> smsCodes = new HashMap<>();       // phone -> last code
    private final Map<String, String> verifyTokens = new HashMap<>();   // token -> phone
    private final Map<String, Integer> nextErrors = new HashMap<>();    // path -> code
    private final List<Request> requests = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private boolean realNameForce;
    private int[] realNamePositions = new int[0];
    private int updateVersion;
    private byte[] updateFile;
    private String updateDescribe;
    private int orderCount;

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "SdkServer");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The one server of this JVM, started on first use; points kk.api.url and kk.web.url at it. */
    public static synchronized SdkServer get() {
        if (instance == null) {
            try {
                instance = new SdkServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("kk.api.url", instance.url);
        System.setProperty("kk.web.url", instance.url);
        return instance;
    }

    public String url() {
        return url;
    }

    // ---- hooks for tests ----

    /** Forgets accounts, sessions, codes, config, update, notices, queued errors and the request log. */
    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        sessions.clear();
        smsCodes.clear();
        verifyTokens.clear();
        nextErrors.clear();
        requests.clear();
        notices.clear();
        realNameForce = false;
        realNamePositions = new int[0];
        updateVersion = 0;
        updateFile = null;
        updateDescribe = null;
    }

    public synchronized Account addAccount(String phone, String password) {
        Account account = new Account(newToken());
        account.phone = phone;
        account.password = password;
        accounts.put(phone, account);
        return account;
    }

    /** A visitor account for the device id the client sends as X-Device (DeviceInfo.identity). */
    public synchronized Account addDeviceAccount(String device) {
        Account account = new Account(newToken());
        account.device = device;
        devices.put(device, account);
        return account;
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized void setRealNameConfig(boolean force, int... positions) {
        realNameForce = force;
        realNamePositions = positions;
    }

    /** update_info then announces this version; the file is served at the announced url. */
    public synchronized void setUpdate(int version, byte[] file, String describe) {
        updateVersion = version;
        updateFile = file;
        updateDescribe = describe;
    }

    public synchronized void addNotice(String id, String title, String content, int popRule) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", id);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("popRule", popRule);
        notices.add(notice);
    }

    /** The next call on path (e.g. "/v1/game/oauth/auth") answers {"code":code}. */
    public synchronized void failNext(String path, int code) {
        nextErrors.put(path, code);
    }

    /** Serves an extra path (prefix match, as HttpServer contexts); its requests are logged too. */
    public synchronized void handle(String path, HttpHandler handler) {
        server.createContext(path, exchange -> {
            synchronized (this) {
                requests.add(new Request(exchange.getRequestURI().getPath(),
                        parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Cookie")));
            }
            handler.handle(exchange);
        });
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The last request on path, or null. */
    public synchronized Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    // ---- the endpoints ----

    /** An answer: envelope code, data (or null) and an optional new session. */
    private static final class Answer {
        final int code;
        final Object data;
        String session;

        Answer(int code, Object data) {
            this.code = code;
            this.data = data;
        }
    }

    private static Answer ok(Object data) {
        return new Answer(200, data);
    }

    private static Answer error(int code) {
        return new Answer(code, null);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/anim/protocol.html")) {
                send(exchange, 200, "text/html; charset=utf-8", PROTOCOL_PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/download/")) {
                byte[] file;
                synchronized (this) {
                    file = path.equals(updatePath()) ? updateFile : null;
                }
                if (file == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    sendPaced(exchange, file);
                }
                return;
            }
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            params.putAll(parseMultipart(exchange));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Answer answer;
            synchronized (this) {
                requests.add(new Request(path, params, cookie));
                Integer failure = nextErrors.remove(path);
                Account account = sessions.get(sessionOf(cookie));
                answer = failure != null ? error(failure)
                        : answer(path, params, account, exchange.getRequestHeaders().getFirst("X-Device"));
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            if (answer.session != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=" + answer.session + "; Path=/");
            }
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("code", answer.code);
            if (answer.code == 200) {
                envelope.put("data", answer.data == null ? new HashMap<>() : answer.data);
            } else {
                envelope.put("msg", "error " + answer.code);
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private Answer answer(String path, Map<String, String> p, Account session, String device) throws Exception {
        String phone = p.get("phone");
        switch (path) {
            case "/v1/game/oauth/login": {
                Account account = accounts.get(phone);
                if (account == null) {
                    return error(2033);
                }
                if (!account.password.equals(p.get("password"))) {
                    return error(2036);
                }
                return login(ok(null), account);
            }
            case "/v1/game/oauth/auth":
                return session == null ? error(401) : ok(oauth(session));
            case "/v1/game/oauth/visitor_login": {
                if (device == null || device.isEmpty()) {
                    return error(400);
                }
                Account account = devices.get(device);
                if (account == null) {
                    account = addDeviceAccount(device);
                }
                return login(ok(oauth(account)), account);
            }
            case "/v1/game/oauth/bind": {
                if (session == null || session.device == null || !session.openId.equals(p.get("open_id"))) {
                    return session == null ? error(401) : error(2041);
                }
                if (phone == null || !phone.equals(verifyTokens.get(p.get("verify_token")))) {
                    return error(2038);
                }
                verifyTokens.remove(p.get("verify_token"));
                Account account = accounts.get(phone);
                if (account != null) {
                    // An existing phone account: the device account joins it with that password.
                    if (!account.password.equals(p.get("password"))) {
                        return error(2036);
                    }
                } else {
                    account = session;
                    account.phone = phone;
                    account.password = p.get("password");
                    accounts.put(phone, account);
                }
                devices.remove(session.device);
                session.device = null;
                return login(ok(null), account);
            }
            case "/v1/game/oauth/send_sms_code": {
                if (phone == null || !phone.matches("1\\d{10}")) {
                    return error(2005);
                }
                String type = p.get("smscode_type");
                if ("2".equals(type) && accounts.containsKey(phone)) {
                    return error(2032);
                }
                if ("3".equals(type) && !accounts.containsKey(phone)) {
                    return error(2033);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("[SdkServer] SMS code for " + phone + " (type " + type + "): " + code);
                return ok(null);
            }
            case "/v1/game/oauth/verify_sms_code": {
                String code = smsCodes.get(phone);
                if (code == null || !code.equals(p.get("sms_code"))) {
                    return error(2022);
                }
                smsCodes.remove(phone);
                String token = newToken();
                verifyTokens.put(token, phone);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("verify_token", token);
                data.put("is_register", accounts.containsKey(phone));
                return ok(data);
            }
            case "/v1/game/oauth/register":
            case "/v1/game/oauth/reset_pwd": {
                boolean register = path.endsWith("register");
                if (phone == null || !phone.equals(verifyTokens.get(p.get("verify_token")))) {
                    return error(2038);
                }
                if (register == accounts.containsKey(phone)) {
                    return error(register ? 2032 : 2033);
                }
                verifyTokens.remove(p.get("verify_token"));
                if (register) {
                    addAccount(phone, p.get("password"));
                } else {
                    accounts.get(phone).password = p.get("password");
                }
                return ok(null);
            }
            case "/v2/game_pay/add_order": {
                if (session == null) {
                    return error(401);
                }
                if (session.device != null) {
                    return error(7004);   // a visitor account cannot pay: the client asks to bind
                }
                if (p.get("trans_data") == null || p.get("trans_data").isEmpty()) {
                    return error(4003);
                }
                Map<String, String> order = new LinkedHashMap<>();
                order.put("aibei_app_id", PAY_APP_ID);
                order.put("trans_id", "T" + System.currentTimeMillis() + "-" + (++orderCount));
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                PrivateKey key = KeyFactory.getInstance("RSA")
                        .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PAY_PRIVATE_KEY)));
                rsa.init(Cipher.ENCRYPT_MODE, key);
                byte[] inner = encodeAES(gson.toJson(order), PAY_AES_KEY).getBytes(StandardCharsets.UTF_8);
                return ok(Map.of("data_secret", Base64.getEncoder().encodeToString(rsa.doFinal(inner))));
            }
            case "/v1/game/oauth/log_login":
                return ok(null);
            case "/v2/game/detail/update_info": {
                Map<String, Object> ota = new LinkedHashMap<>();
                ota.put("version", updateVersion);
                ota.put("size", updateFile == null ? 0 : updateFile.length);
                ota.put("describe", updateDescribe == null ? "" : updateDescribe);
                ota.put("url", updateFile == null ? "" : url + updatePath().substring(1));
                ota.put("md5_code", updateFile == null ? "" : md5(updateFile));
                return ok(Map.of("secret_value", encodeAES(gson.toJson(ota), UPDATE_KEY)));
            }
            case "/v1/game/oauth/notice/get":
                return ok(Map.of("notices", new ArrayList<>(notices)));
            case "/v1/game/oauth/real_name/info": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("is_force", realNameForce);
                data.put("pos_ary", realNamePositions);
                return ok(data);
            }
            case "/v1/game/oauth/real_name/add": {
                if (session == null) {
                    return error(401);
                }
                if (session.idCard != null) {
                    return error(2051);
                }
                String name;
                String id;
                try {
                    name = decodeAES(URLDecoder.decode(p.get("name"), "UTF-8"), REAL_NAME_KEY);
                    id = decodeAES(URLDecoder.decode(p.get("id"), "UTF-8"), REAL_NAME_KEY);
                } catch (Exception e) {
                    return error(2050);   // not our key's ciphertext
                }
                if (!name.matches("[\\p{IsHan}·]{2,20}") || !validIdCard(id)) {
                    return error(2050);
                }
                session.realName = name;
                session.idCard = id;
                return ok(null);
            }
            default:
                return null;
        }
    }

    private Answer login(Answer answer, Account account) {
        answer.session = newToken();
        sessions.put(answer.session, account);
        return answer;
    }

    private Map<String, Object> oauth(Account account) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("open_id", account.openId);
        data.put("access_token", newToken());
        data.put("nickname", account.phone != null
                ? account.phone.substring(0, 3) + "****" + account.phone.substring(7) : "游客" + account.openId.substring(0, 6));
        data.put("avatar_url", "");
        data.put("aibei_app_id", PAY_APP_ID);
        data.put("is_new_account", !account.loggedIn);
        data.put("has_real_name", account.idCard != null);
        account.loggedIn = true;
        return data;
    }

    /** Mainland ID card number: 17 digits and a check character (GB 11643). */
    private static boolean validIdCard(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private String updatePath() {
        return "/download/update-" + updateVersion + ".apk";
    }

    private String newToken() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String sessionOf(String cookie) {
        if (cookie != null) {
            for (String item : cookie.split(";")) {
                if (item.trim().startsWith("session=")) {
                    return item.trim().substring("session=".length());
                }
            }
        }
        return "";
    }

    // ---- encodings ----

    private static SecretKeySpec aesKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
    }

    public static String encodeAES(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decodeAES(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    public static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The text parts of a multipart/form-data body, by name. */
    private static Map<String, String> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return params;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so part values can be cut out and decoded as UTF-8.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends the file, or the rest of it from a "Range: bytes=N-" request, at about 1 MB a second. */
    private static void sendPaced(HttpExchange exchange, byte[] file) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Math.min(file.length, Integer.parseInt(range.replaceAll("\\D", "")));
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, file.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = from; at < file.length; at += 64 * 1024) {
                out.write(file, at, Math.min(64 * 1024, file.length - at));
                out.flush();
                Thread.sleep(60);
            }
        } catch (IOException | InterruptedException hungUp) {
            // the client stopped reading (a paused download)
        }
    }

    private static final String PROTOCOL_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
            + "<body><h1>用户协议</h1><p>欢迎使用本游戏账号服务。注册或登录即表示您同意本协议。</p></body></html>";
}
