package com.cyrenex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void inflatesLayoutThroughGeneratedR() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppContext);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.instance2);
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_notification, null);
        assertNotNull(v.findViewById(R.id.titleTv));
    }
}
