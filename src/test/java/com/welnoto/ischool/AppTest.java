package com.welnoto.ischool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test public void context() { assertNotNull(App.getAppContext()); }
}
