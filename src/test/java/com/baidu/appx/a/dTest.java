package com.baidu.appx.a;

import static com.baidu.appx.StandIn.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.baidu.appx.StandIn;
import com.baidu.appx.util.AppInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dTest {

    @Test
    public void newerServerVersionBringsTheIconsAndIsGiSendsTheInstalledApps() throws Exception {
        int apps = StandIn.received(102).size();
        AppInfo.setContext(RuntimeEnvironment.getApplication());
        AppInfo.setAppIdentifier("test-app");
        d.a().c();
        assertEquals("appx_close", d.a().e());

        d.a().b();
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ImageCache");
        File version = new File(cache, "ResourceVersion");
        waitUntil(() -> version.exists() && StandIn.received(102).size() > apps);
        assertEquals("1", new String(Files.readAllBytes(version.toPath())));
        assertEquals(new File(cache, "DownloadIcon.png").getPath(), d.a().d());
        assertEquals(new File(cache, "CornerIcon.png").getPath(), d.a().f());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "adserver", "close.png")), Files.readAllBytes(Paths.get(d.a().e())));
    }
}
