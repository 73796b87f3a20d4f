package com.yanzhenjie.permission.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    @Test
    public void findsTheAppsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.lorretia.mmgy", context.getPackageName());
        assertEquals(com.lorretia.mmgy.R.string.app_name,
                ResourceManager.getResource(context, ResourceManager.KEY_STRING, "app_name"));
        assertEquals(context.getString(com.lorretia.mmgy.R.string.app_name),
                ResourceManager.getString(context, "app_name"));
        assertNotEquals(0, com.lorretia.mmgy.R.string.app_name);
        assertEquals(0, ResourceManager.getLayout(context, "no_such_layout"));
    }
}
