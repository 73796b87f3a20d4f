/*
 * Checks that ResourceManager finds the app's string, layout and id resources by name under
 * Robolectric and gets the same values as the generated R constants.
 */
package com.yanzhenjie.permission.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorretia.mmgy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    @Test
    public void findsTheAppsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getString(R.string.app_name), ResourceManager.getString(context, "app_name"));
        assertEquals(R.layout.kk_gamesdk_login_activity, ResourceManager.getLayout(context, "kk_gamesdk_login_activity"));
        assertEquals(R.id.kk_gamesdk_login, ResourceManager.getId(context, "kk_gamesdk_login"));
        // 0 is never a valid resource id, so here it marks a layout name that does not exist.
        assertEquals(0, ResourceManager.getLayout(context, "no_such_layout"));
    }
}
