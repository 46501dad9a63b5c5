package app.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.example.ExampleActivity;

import com.baidu.appx.StandIn;
import com.baidu.appx.a.AdManager;
import com.baidu.appx.ad.request.StatusFlag;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdLauncherTest {

    @Test
    public void showsTheManifestsAdFiveSecondsAfterLaunchAndReportsIt() throws Exception {
        StandIn.server();
        Robolectric.buildActivity(ExampleActivity.class).setup();
        String requestId = StandIn.awaitAd("interstitial-1").requestId;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ArrayList<View> views = new ArrayList<View>();
        View root = dialog.getWindow().getDecorView();
        root.findViewsWithText(views, "Spring sale", View.FIND_VIEWS_WITH_TEXT);
        root.findViewsWithText(views, "Everything half price this week.", View.FIND_VIEWS_WITH_TEXT);
        root.findViewsWithText(views, "image", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(3, views.size());
        assertNotNull(((ImageView) views.get(2)).getDrawable());

        StandIn.waitUntil(() -> StandIn.reported(requestId, StatusFlag.SHOWN));
    }

    @Test
    public void anAdNotReadyAtTheFirstCheckIsShownAtALaterOne() throws Exception {
        StandIn.server();
        AdManager.getInstance().removeAd("interstitial-1");
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // The request goes out from the main looper, so the check at 5 s runs before it is answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());

        StandIn.awaitAd("interstitial-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
