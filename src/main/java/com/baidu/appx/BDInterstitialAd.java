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

import com.baidu.appx.a.b;
import com.baidu.appx.a.c_2;
import com.baidu.appx.a.d;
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
    private b ad;
    private Dialog dialog;

    private final c_2.a callback = new c_2.a() {
        @Override
        public void onGetAdFinish(b item) {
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
        d.a().b();
    }

    public void loadAd() {
        c_2.a().a(adId, WIDTH, HEIGHT, b.g.ADPOS_FROM_UP, b.i.ADTYPE_DIALOG, callback);
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public void showAd() {
        final b item = ad;
        b.f look = item.c();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        if (look.e().length() > 0) {
            root.setBackgroundColor(Color.parseColor(look.e()));
        }
        Drawable background = load(look.d());
        if (background != null) {
            root.setBackground(background);
        }

        LinearLayout bar = new LinearLayout(activity);
        bar.addView(image("logo", d.a().f()));
        ImageView close = image("close", d.a().e());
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
        if (item.a_3 == b.c_2.ADFORM_HTML) {
            WebView web = new WebView(activity);
            web.loadDataWithBaseURL(null, item.d().a(), "text/html", "utf-8", null);
            content.addView(web);
        } else {
            if (item.a_3 != b.c_2.ADFORM_TEXT) {
                content.addView(image("image", item.b().a()));
            }
            if (item.a_3 != b.c_2.ADFORM_IMAGE) {
                content.addView(image("icon", look.f()));
                content.addView(text(look.a(), look.b()));
                content.addView(text(look.c(), look.b()));
                content.addView(text(item.d().a(), look.b()));
            }
        }
        if (item.g_2 == b.a.ADCLICK_DOWNLOAD_APP) {
            content.addView(image("download", d.a().d()));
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
        SessionManager.reportRequestStatus(item.h, StatusFlag.SHOWN, null);
    }

    private void click(b item) {
        SessionManager.reportRequestStatus(item.h, StatusFlag.CLICKED, null);
        Uri uri = Uri.parse(item.f);
        if (item.g_2 == b.a.ADCLICK_DOWNLOAD_APP) {
            DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(new DownloadManager.Request(uri));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void close() {
        dialog.dismiss();
        c_2.a().a(adId);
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
     * a/d; null for "" (no file, as after a failed download).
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
