package com.belnonex.pfu.raku2library.rack2s.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resources answer to the ids that the code was compiled with (activity/R.java). */
@RunWith(RobolectricTestRunner.class)
public class ResourceBuildTest {

    @Test
    public void appNameResolvesThroughTheCompiledId() {
        assertEquals("Document Filer", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(R.string.app_name, RuntimeEnvironment.getApplication().getApplicationInfo().labelRes);
    }
}
