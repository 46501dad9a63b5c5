package com.baidu.appx;

import static com.baidu.appx.StandIn.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.appx.ad.request.StatusFlag;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BDInterstitialAdTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandIn.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private BDInterstitialAd load(String adId) throws Exception {
        BDInterstitialAd ad = new BDInterstitialAd(activity, "test-app", adId);
        ad.loadAd();
        StandIn.awaitAd(adId);
        return ad;
    }

    private static ArrayList<View> find(Dialog dialog, String textOrDescription) {
        ArrayList<View> views = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(views, textOrDescription,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views;
    }

    private static boolean loaded(Dialog dialog, String description) {
        return ((ImageView) find(dialog, description).get(0)).getDrawable() != null;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void textAndHtmlAdsShowTheirForm() throws Exception {
        load("text-1").showAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, find(dialog, "Learn a language").size());
        assertEquals(1, find(dialog, "Ten minutes a day.").size());
        assertTrue(find(dialog, "image").isEmpty());
        assertTrue(loaded(dialog, "close"));

        load("html-1").showAd();
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Example News"));
    }

    @Test
    public void unknownIdGivesNoAdAndNoDialog() throws Exception {
        BDInterstitialAd ad = load("no-such-ad");
        assertFalse(ad.isLoaded());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void missingImageStillLoadsAndShowsWithoutIt() throws Exception {
        BDInterstitialAd ad = load("broken-image-1");
        assertTrue(ad.isLoaded());
        ad.showAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(loaded(dialog, "image"));
        assertTrue(loaded(dialog, "icon"));
        assertEquals(1, find(dialog, "Image gone").size());
    }

    @Test
    public void clickOpensTheWebPageOrDownloadsTheAppAndIsReported() throws Exception {
        load("interstitial-1").showAd();
        String requestId = StandIn.awaitAd("interstitial-1").requestId;
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((View) find(dialog, "Spring sale").get(0).getParent()).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/sale", intent.getDataString());
        waitUntil(() -> StandIn.reported(requestId, StatusFlag.CLICKED));

        load("download-1").showAd();
        dialog = ShadowDialog.getLatestDialog();
        ((View) find(dialog, "download").get(0).getParent()).performClick();
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals("https://apps.example/game.apk", shadowOf(shadowOf(manager).getRequest(0)).getUri().toString());
    }

    @Test
    public void closeDismissesAndTheNextLoadFetchesANewAd() throws Exception {
        BDInterstitialAd ad = load("text-1");
        ad.showAd();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int requests = StandIn.received(100).size();
        find(dialog, "close").get(0).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ad.isLoaded());

        ad.loadAd();
        StandIn.awaitAd("text-1");
        assertTrue(ad.isLoaded());
        assertEquals(requests + 1, StandIn.received(100).size());
    }
}
