package app.example;

import android.app.Activity;
import android.os.Bundle;

import app.interstitial.InterstitialAdLauncher;

/** The example host: the manifest gives its two ids (BAIDUID_01, BAIDUID_02). */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InterstitialAdLauncher.showInterstitialAd(this);
    }
}
