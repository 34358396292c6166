package com.dalsatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;

public class AppStartTest extends AppTestBase {
    @Test
    public void launchLoadsStartUrlWithBridge() throws Exception {
        launch();
        assertEquals(backend.getUrl(), web().getLastLoadedUrl());
        assertNotNull(gw);
        assertEquals("1.0", new AppVersionStore(activity).getSavedVersion());
        Files.write(new File(activity.getFilesDir(), "app_version").toPath(), "1.5".getBytes());
        launch();
        assertEquals("1.5", new AppVersionStore(activity).getSavedVersion());
    }

    @Test
    public void recreateReleasesOldScreen() throws Exception {
        List<Throwable> seen = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        launch();
        List<Timer> timers = new ArrayList<>();
        for (String name : new String[]{"timer", "debugTimer"}) {
            Field f = MainActivity.class.getDeclaredField(name);
            f.setAccessible(true);
            timers.add((Timer) f.get(activity));
        }
        controller.recreate();
        for (Timer timer : timers) {
            assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));
        }
        RuntimeException crash = new RuntimeException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(List.of(crash), seen);
    }
}
