/*
 * Exercises NetworkAgent's Retrofit calls against the shared SdkServer. Reply collects each
 * answer, and its body() checks that the answer came without failure and on the main thread before
 * returning the parsed model. Tests cover the envelope's internalCode, ResponseHandler turning
 * error codes into toasts, the session cookie stored in AccountManager and sent back, and secret
 * values that decrypt to an update, a pay order and real-name fields. The server is reset after
 * each test, and each test uses its own phone number.
 */
package com.peldaria.gamesdk.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.lorretia.mmgy.Await;
import com.lorretia.mmgy.R;
import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.crypto.AesUtil;
import com.peldaria.gamesdk.floatmenu.DeviceInfo;
import com.peldaria.gamesdk.rest.model.AppOTA;
import com.peldaria.gamesdk.rest.model.CreatePayOrderModel;
import com.peldaria.gamesdk.rest.model.api.CreatePayOrderResponse;
import com.peldaria.gamesdk.rest.model.api.EmptyDataResponse;
import com.peldaria.gamesdk.rest.model.api.OauthResponse;
import com.peldaria.gamesdk.rest.model.api.RSAResponse;
import com.peldaria.gamesdk.rest.model.api.RealNameConfigResponse;
import com.peldaria.gamesdk.server.SdkServer;
import com.peldaria.gamesdk.util.JsonHelper;
import com.peldaria.gamesdk.util.ResponseHandler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** NetworkAgent against the server stand-in, as the SDK calls it after KKAgent.init. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAgentTest {

    private static SdkServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    private final NetworkAgent agent = NetworkAgent.getInstance();

    @BeforeClass
    public static void startServer() {
        server = SdkServer.get();
    }

    @After
    public void resetServer() {
        // Unlike the other test classes, this one resets after each test, so the first test runs
        // on whatever state the server starts with.
        server.reset();
    }

    /** Keeps the answer and whether it came on the main thread. */
    static final class Reply<T> implements Callback<T> {
        Response<T> response;
        Throwable failure;
        boolean onMainThread;

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Records the thread at the moment the callback runs; body() requires it to be the
            // main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            this.response = response;
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            failure = t;
        }

        T body() {
            // Returns once either an answer or a failure has arrived; body() then fails the test
            // on a failure.
            Await.until("answer", () -> response != null || failure != null);
            assertNull(failure);
            assertTrue(onMainThread);
            return response.body();
        }
    }

    @Test
    public void answerReachesModelOnMainThread() {
        server.setRealNameConfig(true, 0, 1);
        Reply<RealNameConfigResponse> reply = new Reply<>();
        agent.getRealNameConfig(reply);
        RealNameConfigResponse config = reply.body();
        // internalCode 200 marks success. The force flag and positions mirror the arguments given
        // to setRealNameConfig.
        assertEquals(200, config.internalCode);
        assertTrue(config.is_force());
        assertArrayEquals(new int[]{0, 1}, config.getPos());
    }

    @Test
    public void errorEnvelopeIsShownWithItsCodeString() {
        server.addAccount("13800000001", "secret1");
        Reply<EmptyDataResponse> wrong = new Reply<>();
        // A wrong password gives code 2036. handleResponse returns true and toasts the string for
        // that code.
        agent.accountLogin("13800000001", "other", "app", wrong);
        assertEquals(2036, wrong.body().internalCode);
        assertTrue(ResponseHandler.handleResponse(context, wrong.response));
        assertEquals(context.getString(R.string.kk_gamesdk_error_code_2036), ShadowToast.getTextOfLatestToast());

        // a code without a string of its own gets the generic one; 200 is no error
        server.failNext("/v1/game/oauth/auth", 7004);
        Reply<OauthResponse> other = new Reply<>();
        agent.accountSSO("app", other);
        other.body();
        assertTrue(ResponseHandler.handleResponse(context, other.response));
        // Code 7004 has no string of its own, so the generic code-600000 text is shown.
        assertEquals(context.getString(R.string.kk_gamesdk_error_code_600000), ShadowToast.getTextOfLatestToast());
        Reply<EmptyDataResponse> right = new Reply<>();
        agent.accountLogin("13800000001", "secret1", "app", right);
        right.body();
        // The correct password answers with 200, so handleResponse reports no error.
        assertFalse(ResponseHandler.handleResponse(context, right.response));
    }

    @Test
    public void loginSessionCookieIsStoredAndSentBack() throws Exception {
        // Body logging is turned on, and the login and auth calls below must still succeed with
        // it.
        agent.init(context, DeviceInfo.identity, true);   // body logging must leave requests and answers intact
        SdkServer.Account account = server.addAccount("13800000002", "secret2");
        Reply<EmptyDataResponse> login = new Reply<>();
        agent.accountLogin("13800000002", "secret2", "app", login);
        assertEquals(200, login.body().internalCode);
        String token = AccountManager.getInstance().getToken(context);
        // The stored token is the cookie pair itself, starting with "session=".
        assertTrue(token, token.startsWith("session="));

        Reply<OauthResponse> auth = new Reply<>();
        agent.accountSSO("app", auth);
        assertEquals(account.openId, auth.body().getOpen_id());
        // The server received exactly the stored token as the cookie on the auth request.
        assertEquals(token, server.last("/v1/game/oauth/auth").cookie);

        // a server that sets other cookies after the session one
        server.handle("/v1/cookies", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "session=renewed; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "lang=zh; Path=/");
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        // Uses the agent's OkHttp client directly, so cookie handling is tested outside Retrofit.
        // close() releases the response.
        agent.getOkHttpClient().newCall(new Request.Builder().url(server.url() + "v1/cookies").build()).execute().close();
        assertEquals("session=renewed", AccountManager.getInstance().getToken(context));
    }

    @Test
    public void updateInfoSecretDecryptsToAppOTA() throws Exception {
        byte[] file = "apk bytes".getBytes(StandardCharsets.UTF_8);
        server.setUpdate(7, file, "新版本");
        Reply<RSAResponse> reply = new Reply<>();
        agent.upgradeApp("app", reply);
        // The secret value is AES-decoded with the key and parsed as AppOTA. Its fields must match
        // setUpdate's version, file size, description and MD5, and its URL must point at the
        // server.
        AppOTA ota = JsonHelper.fromJson(AesUtil.decodeAES(reply.body().getSecret_value(), "YOUR_AES_KEY_HERE"), AppOTA.class);
        assertEquals(7, ota.getVersion());
        assertEquals(file.length, ota.getSize());
        assertEquals("新版本", ota.getDescribe());
        assertEquals(SdkServer.md5(file), ota.getMd5_code());
        assertTrue(ota.getUrl().startsWith(server.url()));
    }

    @Test
    public void payOrderSecretDecryptsToModel() throws Exception {
        server.addAccount("13800000003", "secret3");
        Reply<EmptyDataResponse> login = new Reply<>();
        agent.accountLogin("13800000003", "secret3", "app", login);
        login.body();
        Reply<CreatePayOrderResponse> reply = new Reply<>();
        agent.createPayOrder2("{\"price\":600}", "customer", reply);
        // The pay secret is decoded in two steps: parseRSAValue yields bytes read as a string, and
        // AesUtil.decrypt turns that into the JSON of the order.
        String data = new String(CreatePayOrderResponse.parseRSAValue(reply.body().getSecret_value()));
        CreatePayOrderModel order = JsonHelper.fromJson(AesUtil.decrypt(data), CreatePayOrderModel.class);
        assertEquals(SdkServer.PAY_APP_ID, order.getAibei_app_id());
        assertTrue(order.getTrans_id().length() > 0);
    }

    @Test
    public void realNameSubmissionDecryptsOnTheServer() throws Exception {
        SdkServer.Account account = server.addAccount("13800000004", "secret4");
        Reply<EmptyDataResponse> login = new Reply<>();
        agent.accountLogin("13800000004", "secret4", "app", login);
        login.body();
        Reply<EmptyDataResponse> reply = new Reply<>();
        // Each field is AES-encoded and then URL-encoded before sending. The server must decrypt
        // both fields and store them on the account.
        agent.addRealName(URLEncoder.encode(AesUtil.encodeAES("张三", "REPLACE_WITH_KEY"), "UTF-8"),
                URLEncoder.encode(AesUtil.encodeAES("11010519491231002X", "REPLACE_WITH_KEY"), "UTF-8"), reply);
        assertEquals(200, reply.body().internalCode);
        // The server writes the decrypted values onto the Account object that addAccount returned,
        // so the values are visible here.
        assertEquals("张三", account.realName);
        assertEquals("11010519491231002X", account.idCard);
        // the form's empty-field check reads the ciphertext
        assertEquals("", AesUtil.encodeAES("", "REPLACE_WITH_KEY"));
    }
}
