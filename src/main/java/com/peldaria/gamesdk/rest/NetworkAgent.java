/*
 * Builds one shared Retrofit client for the game service and offers one asynchronous method per
 * endpoint. init sets up three things: the base URL, a Gson converter whose factory unwraps the
 * service's response envelope, and an OkHttp client. That client's HeaderInterceptor adds the
 * session cookie and device headers to every request. init must run before any request method,
 * because they all call networkInterface, which init creates. The session cookie from a 200
 * response is stored through AccountManager and sent on later requests, and every callback runs on
 * the main thread.
 */
package com.peldaria.gamesdk.rest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.rest.model.api.CreatePayOrderResponse;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.rest.model.api.NoticesResponse;
import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.rest.model.api.RSAResponse;
import com.peldaria.gamesdk.rest.model.api.RealNameConfigResponse;
import com.peldaria.gamesdk.rest.model.api.RegisterResponse;
import com.peldaria.gamesdk.rest.model.api.VerifyCodeResponse;
import com.peldaria.gamesdk.util.JsonHelper.GsonExclusionStrategy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public class NetworkAgent {

    private static final String API_URL = "https://api.service.example";
    private static final String STAGING_URL = "https://staging.service.example";
    /**
     * This is public and mutable, and init may overwrite it, falling back to its current value
     * when the setting is absent.
     */
    public static String WEB_URL = "https://www.portal.example/";

    private static NetworkAgent instance;
    private Context context;
    private NetworkInterface networkInterface;

    private static String baseUrl;
    private static final String TAG = "NetworkAgent";
    private OkHttpClient okHttpClient;

    /**
     * Both values are in milliseconds: 15 s to connect and 20 s between reads. createOkHttpClient
     * applies them.
     */
    static final int CONNECT_TIMEOUT = 15000;
    static final int READ_TIMEOUT = 20000;

    private NetworkAgent() {

    }

    /**
     * Lazily creates the single agent, and the synchronized method keeps two first callers from
     * making two. The agent has no client or interface until init runs.
     */
    public static synchronized NetworkAgent getInstance() {
        if (instance == null) {
            synchronized (NetworkAgent.class) {
                if (instance == null) {
                    instance = new NetworkAgent();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the client and the interface. Calls already enqueued keep the client they
     * were made with. The stored context is what the token reads use.
     */
    public void init(Context context, String deviceId, boolean... enableLog) {
        this.context = context;
        // Logging is on only when the first varargs value is true. For example, init(ctx, id)
        // gives false and init(ctx, id, true) gives true, and a null array also gives false.
        boolean logEnabled = enableLog != null && enableLog.length > 0 && enableLog[0];
        // The settings kk.api.url and kk.web.url point the client at another server; by default
        // the addresses above are used.
        baseUrl = System.getProperty("kk.api.url", API_URL);
        WEB_URL = System.getProperty("kk.web.url", WEB_URL);
        // Every type this Gson reads, nested field types included, goes through
        // ResponseAdapterFactory, so any JSON object with a code field is unwrapped. The exclusion
        // strategy affects serialization only.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new ResponseAdapterFactory())
                .addSerializationExclusionStrategy(new GsonExclusionStrategy())
                .create();
        okHttpClient = createOkHttpClient(deviceId, logEnabled);
        // Callbacks are posted to a new Handler on the main looper, so code inside them may touch
        // views. Retrofit rejects a base URL whose path does not end in "/", which matters when
        // kk.api.url carries a path.
        networkInterface = new Retrofit.Builder().baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r))
                .build().create(NetworkInterface.class);
    }

    /**
     * HeaderInterceptor is added first, so the log interceptor runs after it in the chain and sees
     * the Cookie and device headers it added.
     */
    private OkHttpClient createOkHttpClient(String deviceId, boolean logEnabled) {
        return new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new HeaderInterceptor(deviceId))
                .addInterceptor(new HttpLogInterceptor(new CallLogListener(this))
                        .setLevel(logEnabled ? HttpLogInterceptor.Level.BODY : HttpLogInterceptor.Level.NONE))
                .build();
    }

    /**
     * Returns the same client, with its header and cookie handling, for requests made outside
     * Retrofit. It is null until init runs.
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * Only the Set-Cookie headers are handled (header names in any case, as HTTP/2 sends them in
     * lower case), each of their values.
     */
    private void saveCookies(Response response) {
        if (response != null && response.headers() != null) {
            for (String headerName : response.headers().names()) {
                switch (headerName.toLowerCase()) {
                    case "set-cookie":
                        for (String cookie : response.headers().values(headerName)) {
                            saveSessionCookie(cookie);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Stores the session= fragment of one Set-Cookie value as the token and returns whether it
     * did. Example: "session=abc; Path=/" splits into "session=abc" and " Path=/", and only the
     * first is stored. Later segments keep their leading space and so never match. If several
     * match, the last one wins.
     */
    private boolean saveSessionCookie(String cookie) {
        boolean isUpdate = false;
        if (!TextUtils.isEmpty(cookie)) {
            String[] cookieArrays = cookie.split(";");
            String sessionCookie = null;
            for (String cookieItem : cookieArrays) {
                if (cookieItem.startsWith("session=")) {
                    sessionCookie = cookieItem;
                }
            }
            if (!TextUtils.isEmpty(sessionCookie)) {
                // The token is later sent verbatim as the Cookie header, so it keeps the session=
                // prefix. A value equal to the stored one is not written again.
                if (!AccountManager.getInstance().getToken(context).equals(sessionCookie)) {
                    AccountManager.getInstance().setToken(context, sessionCookie);
                    isUpdate = true;
                }
            }
        }
        return isUpdate;
    }

    /**
     * Wraps Gson's own adapter for each requested type. getDelegateAdapter skips this factory, so
     * the wrapper never wraps itself. nullSafe makes a JSON null read as null without reaching
     * ResponseTypeAdapter.read.
     */
    class ResponseAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            TypeAdapter<T> delegateAdapter = gson.getDelegateAdapter(this, type);
            TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
            return new ResponseTypeAdapter(this, delegateAdapter, elementAdapter).nullSafe();
        }
    }


    /**
     * Runs for every request on the shared client and only adds headers. addHeader appends, so a
     * header already on the request stays beside the new one.
     */
    class HeaderInterceptor implements Interceptor {

        String deviceId;

        public HeaderInterceptor(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            // This runs before the DeviceInfo fields below are read, and is skipped while init has
            // given no context.
            if (context != null) DeviceInfo.ensureIdentity(context);
            Request.Builder requestBuilder = chain.request().newBuilder();
            // The token is read fresh on each request, so a session saved from one response is
            // sent on the next. An empty token sends no Cookie header.
            if (!TextUtils.isEmpty(AccountManager.getInstance().getToken(context))) {
                requestBuilder.addHeader("Cookie", AccountManager.getInstance().getToken(context));
            }

            if (!TextUtils.isEmpty(deviceId)) {
                requestBuilder.addHeader("X-Device", deviceId);
            }
            if (!TextUtils.isEmpty(DeviceInfo.userAgent)) {
                requestBuilder.addHeader("User-Agent", DeviceInfo.userAgent);
            }
            if (!TextUtils.isEmpty(DeviceInfo.deviceIdHash)) {
                requestBuilder.addHeader("Muid", DeviceInfo.deviceIdHash);
            }
            Response response = chain.proceed(requestBuilder.build());
            // Cookies are taken only from HTTP 200 responses, and the response is returned
            // unchanged either way.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                saveCookies(response);
            }
            return response;
        }
    }


    /**
     * Each method maps one endpoint. Paths with a leading slash resolve from the host root; the
     * two without one (bind, notice/get) resolve from the base URL's path. With the default base
     * URL, both reach the same place.
     */
    interface NetworkInterface {
        @Multipart
        @POST("/v1/game/oauth/login")
        Call<EmptyDataResponse> kkAccountLogin(
                @Part("phone") RequestBody phone,
                @Part("password") RequestBody password,
                @Part("app_id") RequestBody appId);

        @GET("/v1/game/oauth/auth")
        Call<OauthResponse> kkAccountSSO(
                @Query("app_id") String appId);

        @GET("/v1/game/oauth/visitor_login")
        Call<OauthResponse> deviceSSO(@Query("app_id") String appId);

        @Multipart
        @POST("v1/game/oauth/bind")
        Call<EmptyDataResponse> bindAccount(
                @Part("app_id") RequestBody appId,
                @Part("phone") RequestBody phone,
                @Part("open_id") RequestBody openId,
                @Part("verify_token") RequestBody verifyToken,
                @Part("password") RequestBody password);

        @Multipart
        @POST("/v1/game/oauth/send_sms_code")
        Call<EmptyDataResponse> getPhoneVerifyCode(
                @Part("app_id") RequestBody appId,
                @Part("phone") RequestBody phone,
                @Part("smscode_type") RequestBody smscodeType);

        @Multipart
        @POST("/v1/game/oauth/verify_sms_code")
        Call<VerifyCodeResponse> verifyCode(
                @Part("app_id") RequestBody appId,
                @Part("phone") RequestBody phone,
                @Part("sms_code") RequestBody smsCode);

        @Multipart
        @POST("/v1/game/oauth/register")
        Call<RegisterResponse> register(
                @Part("app_id") RequestBody appId,
                @Part("phone") RequestBody phone,
                @Part("verify_token") RequestBody verifyToken,
                @Part("password") RequestBody password);

        @Multipart
        @POST("/v1/game/oauth/reset_pwd")
        Call<EmptyDataResponse> resetPwd(
                        @Part("app_id") RequestBody appId,
                        @Part("phone") RequestBody phone,
                        @Part("verify_token") RequestBody verifyToken,
                        @Part("password") RequestBody password);

        @Multipart
        @POST("/v2/game_pay/add_order")
        Call<CreatePayOrderResponse> createPayOrder(
                @Part("trans_data") RequestBody cpTransData,
                @Part("sign") RequestBody sign);

        /**
         * These are sent as query parameters. Retrofit leaves out a null String value, and the
         * boolean is sent as true or false.
         */
        @GET("/v1/game/oauth/log_login")
        Call<EmptyDataResponse> saLogLogin(
                        @Query("app_id") String appId,
                        @Query("open_id") String openId,
                        @Query("role") String role,
                        @Query("authorize_type") String authorizeType,
                        @Query("first_time_login") boolean firstTimeLogin);

        @GET("/v2/game/detail/update_info")
        Call<RSAResponse> upgradeApp(@Query("app_id") String appId);

        @GET("v1/game/oauth/notice/get")
        Call<NoticesResponse> getNotices(
                @Query("app_id") String appId,
                @Query("platform") String platform);

        @GET("/v1/game/oauth/real_name/info")
        Call<RealNameConfigResponse> getRealNameConfig();

        @Multipart
        @POST("/v1/game/oauth/real_name/add")
        Call<EmptyDataResponse> addRealNameResponse(
                @Part("name") RequestBody name,
                @Part("id") RequestBody id);
    }

    /**
     * Each public method enqueues its call and returns at once. The response or failure reaches
     * the callback on the main thread.
     */
    public void accountLogin(String phone, String password, String appId, Callback<EmptyDataResponse> callback) {
        networkInterface.kkAccountLogin(toTextBody(phone), toTextBody(password), toTextBody(appId))
                .enqueue(callback);
    }

    public void accountSSO(String appId,Callback<OauthResponse> callback) {
        networkInterface.kkAccountSSO(appId).enqueue(callback);
    }

    public void deviceSSO(String appId,Callback<OauthResponse> oauthResponseCallback) {
        networkInterface.deviceSSO(appId).enqueue(oauthResponseCallback);
    }

    public void bindAccount(String appId, String phone, String openId, String verifyToken, String password, Callback<EmptyDataResponse> callback) {
        networkInterface
                .bindAccount(toTextBody(appId), toTextBody(phone), toTextBody(openId), toTextBody(verifyToken), toTextBody(password))
                .enqueue(callback);
    }

    /**
     * This shares its endpoint with sendResetCode and sendBindCode. The three differ only in the
     * smscode_type they send: 2 here, 3 and 4 there.
     */
    public void sendRegisterCode(String appId, String phone, Callback<EmptyDataResponse> callback) {
        networkInterface.getPhoneVerifyCode(toTextBody(appId), toTextBody(phone), toTextBody("2")).enqueue(callback);
    }

    public void sendResetCode(String appId, String phone, Callback<EmptyDataResponse> callback) {
        networkInterface.getPhoneVerifyCode(toTextBody(appId), toTextBody(phone), toTextBody("3")).enqueue(callback);
    }

    public void sendBindCode(String appId, String phone, Callback<EmptyDataResponse> callback) {
        networkInterface.getPhoneVerifyCode(toTextBody(appId), toTextBody(phone), toTextBody("4")).enqueue(callback);
    }

    public void verifyCode(String appId, String phone, String smsCode, Callback<VerifyCodeResponse> callback) {
        networkInterface.verifyCode(toTextBody(appId), toTextBody(phone), toTextBody(smsCode)).enqueue(callback);
    }

    public void register(String appId, String phone, String verifyToken, String password, Callback<RegisterResponse> callback) {
        networkInterface.register(toTextBody(appId), toTextBody(phone), toTextBody(verifyToken), toTextBody(password)).enqueue(callback);
    }

    public void resetPwd(String appId, String phone, String verifyToken, String password, Callback<EmptyDataResponse> callback) {
        networkInterface.resetPwd(toTextBody(appId), toTextBody(phone), toTextBody(verifyToken), toTextBody(password)).enqueue(callback);
    }

    /**
     * Wraps a string as a text/plain multipart part. Null becomes an empty string, so every
     * declared part is always sent.
     */
    private RequestBody toTextBody(String data) {
        return RequestBody.create(MediaType.parse("text/plain"), null == data ? "" : data);
    }

    public void createPayOrder2(String cpTransData, String sign, Callback<CreatePayOrderResponse> callback) {
        networkInterface.createPayOrder(toTextBody(cpTransData), toTextBody(sign)).enqueue(callback);
    }

    public void saLogLogin(String appId, String openId, String role, String authorizeType, boolean firstTimeLogin, Callback<EmptyDataResponse> callback) {
        networkInterface.saLogLogin(appId, openId, role, authorizeType, firstTimeLogin).enqueue(callback);
    }

    public void upgradeApp(String appId, Callback<RSAResponse> callback) {
        networkInterface.upgradeApp(appId).enqueue(callback);
    }

    public void getNotices(String appId, Callback<NoticesResponse> callback) {
        networkInterface.getNotices(appId, "1").enqueue(callback);
    }

    public void getRealNameConfig(Callback<RealNameConfigResponse> callback) {
        networkInterface.getRealNameConfig().enqueue(callback);
    }

    public void addRealName(String name, String id, Callback<EmptyDataResponse> callback) {
        networkInterface.addRealNameResponse(toTextBody(name), toTextBody(id)).enqueue(callback);
    }

}
