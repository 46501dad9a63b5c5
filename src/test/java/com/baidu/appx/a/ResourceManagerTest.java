package com.baidu.appx.a;

import static com.baidu.appx.StandIn.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.baidu.appx.StandIn;
import com.baidu.appx.util.AppInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        AppInfo.setContext(RuntimeEnvironment.getApplication());
        AppInfo.setAppIdentifier("test-app");
        ResourceManager.getInstance().cleanResources();
    }

    @Test
    public void newerServerVersionBringsTheIconsAndIsGiSendsTheInstalledApps() throws Exception {
        int apps = StandIn.received(102).size();
        assertEquals("appx_close", ResourceManager.getInstance().getCloseIconPath());

        ResourceManager.getInstance().checkResourceVersion();
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ImageCache");
        File version = new File(cache, "ResourceVersion");
        waitUntil(() -> version.exists() && StandIn.received(102).size() > apps);
        assertEquals("1", new String(Files.readAllBytes(version.toPath())));
        assertEquals(new File(cache, "DownloadIcon.png").getPath(), ResourceManager.getInstance().getDownloadIconPath());
        assertEquals(new File(cache, "CornerIcon.png").getPath(), ResourceManager.getInstance().getCornerIconPath());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "adserver", "close.png")), Files.readAllBytes(Paths.get(ResourceManager.getInstance().getCloseIconPath())));
    }

    @Test
    public void anUpdateThatMissedAnIconDoesNotLetTheNextOneSaveTheVersionEarly() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ImageCache");
        File corner = new File(cache, "CornerIcon.png");
        // A folder under the close icon's name: its write fails, and cleanResources() leaves it.
        File blocker = new File(cache, "CloseIcon.png/keep");
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        for (int update = 0; update < 2; update++) {
            ResourceManager.getInstance().cleanResources();
            ResourceManager.getInstance().checkResourceVersion();
            waitUntil(() -> corner.exists());
            assertFalse(new File(cache, "ResourceVersion").exists());
        }
    }
}
