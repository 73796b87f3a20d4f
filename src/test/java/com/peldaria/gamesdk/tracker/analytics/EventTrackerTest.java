/*
 * Checks that logging in through LoginScreen produces the expected analytics records, each tagged
 * with the openId the login returned. The server starts once per class and is reset per test. Only
 * records added after the starting count are examined, because the analytics instance keeps
 * records across tests. The same phone logs in twice. The first login yields profile_set, NewUser
 * and Login, and the second yields only profile_set and Login, with FirstTimeLogin going from true
 * to false.
 */
package com.peldaria.gamesdk.tracker.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.peldaria.gamesdk.account.AccountManager;
import com.peldaria.gamesdk.pay.LoginScreen;
import com.peldaria.gamesdk.server.SdkServer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    @BeforeClass
    public static void startServer() {
        // Calling get() is enough to create and start the shared server before any test in the
        // class runs.
        SdkServer.get();
    }

    @Test
    public void loginThroughLoginScreenReachesAnalytics() throws Exception {
        SdkServer.get().reset();
        SensorsDataAPI sa = SensorsDataAPI.sharedInstance(RuntimeEnvironment.getApplication());
        // The shared analytics instance keeps records from earlier tests, so this count marks
        // where this test's records begin for the subList below.
        int before = sa.getRecords().size();
        String openId = LoginScreen.account("13800000003");
        LoginScreen.account("13800000003");   // second login: no longer a new account
        List<JSONObject> records = sa.getRecords().subList(before, sa.getRecords().size());

        StringBuilder seen = new StringBuilder();
        for (JSONObject r : records) {
            assertEquals(openId, r.getString("distinct_id"));
            seen.append(r.getString("type")).append(':').append(r.optString("event")).append(' ');
        }
        // Each record adds "type:event " to the string, and profile_set records carry no event,
        // hence "profile_set:" with an empty suffix. The string therefore fixes all five records
        // and their order: two for the profile, NewUser and Login for the first login, then
        // profile_set and Login for the second.
        assertEquals("profile_set: track:NewUser track:Login profile_set: track:Login ", seen.toString());

        // Index 2 is the first Login track record, coming after profile_set and NewUser.
        JSONObject login = records.get(2).getJSONObject("properties");
        assertEquals(AccountManager.getInstance().getAppId(), login.getString("AppID"));
        assertEquals("Registered", login.getString("Role"));
        assertEquals(true, login.getBoolean("FirstTimeLogin"));
        assertEquals("UserLogin", login.getString("AuthorizeType"));
        assertEquals("Android", login.getString("OS"));
        // The profile_set record at index 0 carries the same Registered role as the login event.
        assertEquals("Registered", records.get(0).getJSONObject("properties").getString("Role"));
        // Index 4 is the second login's Login record, where the account is no longer new.
        assertEquals(false, records.get(4).getJSONObject("properties").getBoolean("FirstTimeLogin"));
        assertTrue(sa.getServerUrl(), sa.getServerUrl().startsWith("https://"));
    }
}
