package com.cyrenex.app;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    @Test
    public void inflatesLayoutThroughGeneratedR() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.layout_notification, null);
        assertNotNull(v.findViewById(R.id.titleTv));
    }
}
