/*
 * Reads two ad identifiers from the app's manifest meta-data, creates an interstitial ad with them
 * and starts loading it. It then polls through Handlers bound to the calling thread's looper until
 * the ad is shown or the activity is destroyed, so the caller must be on a thread with a looper,
 * normally the main thread.
 */
package app.interstitial;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.appx.BDInterstitialAd;

public class InterstitialAdLauncher {
	
	public static void showInterstitialAd(final Activity activity) {
		
		// Both stay empty if the lookup throws, and a key missing from a present bundle gives
		// null.
		String id01 = "";
		String id02 = "";
	    try {
           
	        PackageManager packageManager = activity.getPackageManager();
	        
	        ApplicationInfo applicationinfo = packageManager.getApplicationInfo(activity.getPackageName(),  PackageManager.GET_META_DATA);
	        Bundle bundle =  applicationinfo.metaData;
	        if (bundle != null) {
	        	id01 = bundle.getString("BAIDUID_01");
	        	id02 = bundle.getString("BAIDUID_02");
	        }
	      } catch (Exception localException) {
	    }
	    Log.d("baidu", "id01 " + id01);
	    Log.d("baidu", "id02 " + id02);
		
		//创建插页广告实例
		final BDInterstitialAd interstitialAd = new BDInterstitialAd(activity, id01, id02);
	    //加载插页广告
	    interstitialAd.loadAd();
	
		//每5秒检查一次：若已加载则展示，否则重新加载并再次检查；Activity 销毁后停止
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (activity.isDestroyed()) {
					return;
				}
				if(interstitialAd.isLoaded()){
					interstitialAd.showAd();
				}else {
					interstitialAd.loadAd();
					new Handler().postDelayed(this, 5000);
				}
				
			}
		}, 5000);
	}

	

}
