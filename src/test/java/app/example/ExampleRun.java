package app.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import adserver.StandInAdServer;

import com.baidu.appx.a.ResourceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example host under Robolectric against the stand-in ad server (README):
 * mvn test -Dtest=ExampleRun [-Dexample.ad=text-1]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StandInAdServer server = new StandInAdServer(0);
        System.setProperty("appx.server", server.url());
        String adId = System.getProperty("example.ad");
        if (adId != null) {
            PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
            shadowOf(manager).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("BAIDUID_02", adId);
        }
        Robolectric.buildActivity(ExampleActivity.class).setup();

        // The loopback calls run in real time; the main looper's clock moves past the 5 s check.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("example: " + (dialog == null ? "no ad shown" : "the ad dialog holds:"));
        if (dialog != null) {
            print(dialog.getWindow().getDecorView());
            ResourceManager resources = ResourceManager.getInstance();
            System.out.println("  icons from: " + resources.getCloseIconPath() + ", " + resources.getDownloadIconPath() + ", "
                    + resources.getCornerIconPath());
        }
    }

    private static void print(View view) {
        if (view instanceof WebView) {
            System.out.println("  html: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof TextView) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            System.out.println("  " + image.getContentDescription() + ": " + (image.getDrawable() != null ? "loaded" : "none"));
        }
        for (int i = 0; view instanceof ViewGroup && !(view instanceof WebView) && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
