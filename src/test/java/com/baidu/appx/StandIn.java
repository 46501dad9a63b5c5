package com.baidu.appx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.StandInAdServer;

import com.baidu.appx.a.AdItem;
import com.baidu.appx.a.AdManager;
import com.baidu.appx.a.ResourceManager;
import com.baidu.appx.ad.request.StatusFlag;
import com.baidu.appx.util.AppInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The stand-in ad server, started once for the test run and named by appx.server. */
public class StandIn {
    private static StandInAdServer server;

    /**
     * The first call also runs ResourceManager's icon update to its end: its downloads, left
     * running past a test, would lose their main-looper messages and stall ImageDownloader for
     * later tests.
     */
    public static synchronized StandInAdServer server() throws Exception {
        if (server == null) {
            server = new StandInAdServer(0);
            System.setProperty("appx.server", server.url());
            AppInfo.setContext(RuntimeEnvironment.getApplication());
            AppInfo.setAppIdentifier("test-app");
            ResourceManager resources = ResourceManager.getInstance();
            resources.checkResourceVersion();
            waitUntil(() -> !resources.getCloseIconPath().equals("appx_close") && !resources.getDownloadIconPath().equals("appx_download")
                    && !resources.getCornerIconPath().equals("appx_logo"));
        }
        return server;
    }

    /** The requests with this action that the stand-in took: {"action", "session", "param"}. */
    public static List<JSONObject> received(int action) throws Exception {
        List<JSONObject> requests = new ArrayList<JSONObject>();
        for (JSONObject request : server().received()) {
            if (request.getInt("action") == action) {
                requests.add(request);
            }
        }
        return requests;
    }

    /** Whether the stand-in took a status report (200) of this flag for this request id. */
    public static boolean reported(String requestId, StatusFlag flag) throws Exception {
        for (JSONObject request : received(200)) {
            JSONObject param = request.getJSONObject("param");
            if (param.getString("RequestID").equals(requestId) && param.getString("st").equals(String.valueOf(flag.getValue()))) {
                return true;
            }
        }
        return false;
    }

    /** Waits until AdManager has finished loading this id; its item, or null for none. */
    public static AdItem awaitAd(String adId) throws Exception {
        final AdItem[] item = new AdItem[1];
        final boolean[] finished = new boolean[1];
        AdManager.getInstance().loadAd(adId, 300, 250, AdItem.AdPosition.ADPOS_FROM_UP, AdItem.AdAttribute.ADTYPE_DIALOG, new AdManager.AdListener() {
            @Override
            public void onGetAdFinish(AdItem ad) {
                item[0] = ad;
                finished[0] = true;
            }
        });
        waitUntil(() -> finished[0]);
        return item[0];
    }

    /** Runs the main looper, without moving its clock, until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        waitUntil(0, condition);
    }

    /** Runs the main looper, moving its clock by step ms each round, until the condition holds. */
    public static void waitUntil(long step, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            Thread.sleep(10);
        }
    }
}
