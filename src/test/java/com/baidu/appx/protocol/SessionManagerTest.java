package com.baidu.appx.protocol;

import static com.baidu.appx.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.baidu.appx.StandIn;
import com.baidu.appx.ad.request.StatusFlag;
import com.baidu.appx.model.ErrorInfo;
import com.baidu.appx.net.Connection;
import com.baidu.appx.util.AppInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private int mark;

    @Before
    public void setUp() throws Exception {
        mark = StandIn.server().received().size();
        AppInfo.setContext(RuntimeEnvironment.getApplication());
        AppInfo.setAppIdentifier("test-app");
        SessionStore.clearSession();
    }

    /** The first request since setUp with this action, or null. */
    private JSONObject request(int action) throws Exception {
        List<JSONObject> requests = StandIn.server().received();
        for (JSONObject request : requests.subList(mark, requests.size())) {
            if (request.getInt("action") == action) {
                return request;
            }
        }
        return null;
    }

    private static class Answer extends ResponseCallback {
        boolean finished;
        ErrorInfo error;
        JSONObject json;

        @Override
        public void onResponse(Connection connection, ErrorInfo error_, JSONObject json_) {
            finished = true;
            error = error_;
            json = json_;
        }
    }

    @Test
    public void firstCallQueuesGetsASessionThenGoesOutWithItAndTheHeartBeatFollows() throws Exception {
        Answer answer = new Answer();
        SessionManager.requestResourceVersion("0", answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, SessionManager.getPendingConnections().size());

        waitUntil(() -> answer.finished && request(2) != null);
        JSONObject device = request(1);
        assertTrue(device.isNull("session"));
        for (String key : new String[] { "IMSI", "IMEI", "AdId", "MAC", "CUID", "AppName", "AppVersionCode" }) {
            assertTrue(key, device.getJSONObject("param").has(key));
        }
        assertEquals("test-app", device.getJSONObject("param").getString("AppIdentifier"));
        String session = new String(SessionStore.getSession(), StandardCharsets.UTF_8);
        assertEquals(session, request(101).getString("session"));
        assertEquals(session, request(2).getString("session"));
        assertEquals("1", answer.json.getString("resourceVersion"));
        assertTrue(answer.json.getString("closeIcon").endsWith("/img/close.png"));
    }

    @Test
    public void refusedSessionFailsEveryQueuedCallWithTheServersCode() throws Exception {
        AppInfo.setAppIdentifier("");
        Answer version = new Answer();
        Answer status = new Answer();
        SessionManager.requestResourceVersion("0", version);
        SessionManager.reportRequestStatus("r-1", StatusFlag.SHOWN, status);
        waitUntil(() -> version.finished && status.finished);
        assertEquals(3, version.error.code);
        assertEquals(3, status.error.code);
        assertNull(SessionStore.getSession());
        assertNull(request(101));
    }

    @Test
    public void reportRequestStatusArrivesWithRequestIdAndFlag() throws Exception {
        SessionManager.reportRequestStatus("r-2", StatusFlag.CLICKED, null);
        waitUntil(() -> request(200) != null);
        JSONObject param = request(200).getJSONObject("param");
        assertEquals("r-2", param.getString("RequestID"));
        assertEquals(String.valueOf(StatusFlag.CLICKED.getValue()), param.getString("st"));
    }

    @Test
    public void reportInstalledAppsArrivesWithTheAppList() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.versionName = "2.0";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

        SessionManager.reportInstalledApps();
        waitUntil(() -> request(102) != null);
        JSONArray apps = request(102).getJSONObject("param").getJSONArray("Applist");
        boolean found = false;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            found |= app.getString("PackageName").equals("com.example.other") && app.getString("VersionName").equals("2.0");
        }
        assertTrue(apps.toString(), found);
    }
}
