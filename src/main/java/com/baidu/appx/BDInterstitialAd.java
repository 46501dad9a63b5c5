package com.baidu.appx;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.appx.a.AdItem;
import com.baidu.appx.a.AdManager;
import com.baidu.appx.a.ResourceManager;
import com.baidu.appx.ad.request.StatusFlag;
import com.baidu.appx.protocol.SessionManager;
import com.baidu.appx.util.AppInfo;

/**
 * 插页广告：loadAd() 加载广告及其图片，showAd() 在 Activity 之上以对话框展示
 */
public class BDInterstitialAd {
    private static final int WIDTH = 300;
    private static final int HEIGHT = 250;

    private final Activity activity;
    private final String adId;
    private AdItem ad;
    private Dialog dialog;

    private final AdManager.AdListener callback = new AdManager.AdListener() {
        @Override
        public void onGetAdFinish(AdItem item) {
            ad = item;
        }
    };

    /**
     * @param appKey 应用标识，随设备信息上报
     * @param adId 广告位 ID (impid)
     */
    public BDInterstitialAd(Activity activity, String appKey, String adId) {
        this.activity = activity;
        this.adId = adId;
        AppInfo.setContext(activity);
        AppInfo.setAppIdentifier(appKey);
        SessionManager.scale = activity.getResources().getDisplayMetrics().density;
        ResourceManager.getInstance().checkResourceVersion();
    }

    public void loadAd() {
        AdManager.getInstance().loadAd(adId, WIDTH, HEIGHT, AdItem.AdPosition.ADPOS_FROM_UP, AdItem.AdAttribute.ADTYPE_DIALOG, callback);
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void showAd() {
        final AdItem item = ad;
        AdItem.IconAppearance look = item.iconAppearance();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (look.getBackgroundColor().length() > 0) {
            root.setBackgroundColor(Color.parseColor(look.getBackgroundColor()));
        }
        Drawable background = load(look.getBackgroundImage());
        if (background != null) {
            root.setBackground(background);
        }

        LinearLayout bar = new LinearLayout(activity);
        bar.addView(image("logo", ResourceManager.getInstance().getCornerIconPath()));
        ImageView close = image("close", ResourceManager.getInstance().getCloseIconPath());
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        bar.addView(close);
        root.addView(bar);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (item.form == AdItem.AdForm.ADFORM_HTML) {
            WebView web = new WebView(activity);
            web.loadDataWithBaseURL(null, item.text().getText(), "text/html", "utf-8", null);
            content.addView(web);
        } else {
            if (item.form != AdItem.AdForm.ADFORM_TEXT) {
                content.addView(image("image", item.image().getImage()));
            }
            if (item.form != AdItem.AdForm.ADFORM_IMAGE) {
                content.addView(image("icon", look.getIcon()));
                content.addView(text(look.getTitle(), look.getTextColor()));
                content.addView(text(look.getAds(), look.getTextColor()));
                content.addView(text(item.text().getText(), look.getTextColor()));
            }
        }
        if (item.clickType == AdItem.AdClickType.ADCLICK_DOWNLOAD_APP) {
            content.addView(image("download", ResourceManager.getInstance().getDownloadIconPath()));
        }
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(item);
            }
        });
        root.addView(content);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.show();
        SessionManager.reportRequestStatus(item.requestId, StatusFlag.SHOWN, null);
    }

    private void click(AdItem item) {
        SessionManager.reportRequestStatus(item.requestId, StatusFlag.CLICKED, null);
        Uri uri = Uri.parse(item.clickUrl);
        if (item.clickType == AdItem.AdClickType.ADCLICK_DOWNLOAD_APP) {
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(new DownloadManager.Request(uri));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void close() {
        dialog.dismiss();
        AdManager.getInstance().removeAd(adId);
        ad = null;
    }

    private TextView text(String value, String color) {
        TextView view = new TextView(activity);
        view.setText(value);
        if (color.length() > 0) {
            view.setTextColor(Color.parseColor(color));
        }
        return view;
    }

    private ImageView image(String description, String source) {
        ImageView view = new ImageView(activity);
        view.setContentDescription(description);
        Drawable drawable = load(source);
        if (drawable != null) {
            view.setImageDrawable(drawable);
        }
        return view;
    }

    /**
     * A downloaded file (a file URI or a path), or a drawable's name for the fallback icons of
     * ResourceManager; null for "" (no file, as after a failed download).
     */
    private Drawable load(String source) {
        if (source.length() == 0) {
            return null;
        }
        if (source.indexOf('/') < 0) {
            int id = activity.getResources().getIdentifier(source, "drawable", activity.getPackageName());
            return id == 0 ? null : activity.getResources().getDrawable(id, null);
        }
        return Drawable.createFromPath(Uri.parse(source).getPath());
    }
}
