package com.dalsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class AppStartTest extends AppTestBase {
    @Test
    public void launchLoadsStartUrlWithBridge() throws Exception {
        launch();
        assertEquals(backend.getUrl(), web().getLastLoadedUrl());
        assertNotNull(gw);
        assertEquals("1.0", new AppVersionStore(activity).getSavedVersion());
    }
}
