package com.baidu.appx.a;

import com.baidu.appx.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class c_2 implements com.baidu.appx.util.ImageDownloader.Callback {

    public static interface a {
        void onGetAdFinish(AdItem ad);
    }

    /**
     * Holder class: the instance is created when a() first touches it.
     */
    private static class b {
        private static c_2 a = new c_2();
    }

    private ArrayList < HashMap < String, Object >> a_3;
    private ResponseCallback b_3 = new ResponseCallback() {

        @Override
        public void onResponse(com.baidu.appx.net.Connection con, com.baidu.appx.model.ErrorInfo error, JSONObject result) {
            String adid = (String) con.tag;
            if (adid != null) {
                if (result != null) {
                    AdItem ad = AdItem.fromJson(result);
                    HashMap < String, Object > hash = c_2.this.b(adid);
                    if (hash != null) {
                        hash.put("KEY_AD_ITEM", ad);
                        c_2.this.a(adid, hash);
                        c_2.this.a(ad, hash);
                        if (c_2.this.a(hash) == 0) {
                            hash.put("KEY_IMAGE_TO_LOAD", -1);
                            c_2.this.b(hash);
                        }
                    }
                } else {
                    c_2.this.d(adid);
                }
            }
        }
    };

    public static c_2 a() {
        return b.a;
    }

    private c_2() {
    }

    /**
     * A pending id gets the callback appended without another request. If the id has already
     * finished (-1), callbacks are notified again with the stored item.
     */
    public void a(String adid, int width, int height, AdItem.AdPosition postionType, AdItem.AdAttribute layoutType, a callback) {
        HashMap < String, Object > ad = b(adid);
        if (ad != null) {
            ArrayList < a > list = (ArrayList < a >) ad.get("KEY_CALLBACKS");
            if (!list.contains(callback)) {
                list.add(callback);
                ad.put("KEY_CALLBACKS", list);
                a(adid, ad);
            }
            // 图片已全部处理完毕时直接回调
            if (a(ad) == -1) {
                b(ad);
            }
        } else {
            HashMap < String, Object > hash = a(adid, callback);
            b().add(hash);
            com.baidu.appx.protocol.SessionManager.requestAd(adid, width, height, postionType, layoutType, b_3);
        }
    }

    public void a(String adid) {
        HashMap < String, Object > ad = b(adid);
        if (ad != null) {
            // Must match the prefix built in a(item, hash), or the downloads are not found.
            String actualId = "SPECAIL_ADID_" + adid + "_";
            com.baidu.appx.util.ImageDownloader.getInstance().removeCachedFiles(actualId);
            b().remove(ad);
        }
    }

    private HashMap < String, Object > b(String adid) {
        HashMap < String, Object > ret = null;
        ListIterator < HashMap < String, Object >> li = b().listIterator();

        while (li.hasNext()) {
            HashMap < String, Object > temp = li.next();
            if (temp.get("KEY_AD_ID").equals(adid)) {
                ret = temp;
                break;
            }
        }

        return ret;
    }

    private void a(String adid, HashMap < String, Object > ad) {
    }

    private void c(String key) {
        a(key, "");
    }

    /**
     * The entry may already be gone. remove(null) and b(null) then do nothing.
     */
    private void d(String adid) {
        HashMap < String, Object > hashMap = b(adid);
        b().remove(hashMap);
        b(hashMap);
    }

    /**
     * One URL can fill several fields of an item. Each match counts as one finished image.
     */
    private void a(String imageUrl, String key) {

        for (int i = 0; i < b().size(); i++) {
            HashMap < String, Object > hashMap = b().get(i);
            AdItem item = (AdItem) hashMap.get("KEY_AD_ITEM");
            if (item != null) {
                int doneCount = 0;

                if (item.image().getImage().equals(imageUrl)) {
                    doneCount++;
                    item.image().setImage(key);
                }

                if (item.iconAppearance().getIcon().equals(imageUrl)) {
                    doneCount++;
                    item.iconAppearance().setIcon(key);
                }

                if (item.iconAppearance().getBackgroundImage().equals(imageUrl)) {
                    doneCount++;
                    item.iconAppearance().setBackgroundImage(key);
                }

                if (doneCount > 0) {
                    hashMap.put("KEY_AD_ITEM", item);

                    int to_download_num = a(hashMap);
                    // Example: 3 pending, with the icon and the background sharing one URL, gives
                    // doneCount 2 and 1 left. Reaching 0 or below is stored as -1 and triggers the
                    // callbacks.
                    to_download_num -= doneCount;
                    if (to_download_num <= 0) {
                        to_download_num = -1;
                    }
                    hashMap.put("KEY_IMAGE_TO_LOAD", to_download_num);
                    if (to_download_num <= 0) {
                        b(hashMap);
                    }

                }

            }
        }

    }

    @Override
    public void onResult(Error err, String originalUrl, String file) {
        if (err == null) {
            a(originalUrl, file);
        } else {
            // A failed download still counts as finished. The field is set from an empty key, so
            // callbacks fire even when images fail.
            c(originalUrl);
        }

    }

    private ArrayList < HashMap < String, Object >> b() {
        if (a_3 == null) {
            a_3 = new ArrayList < HashMap < String, Object >>();
        }

        return a_3;
    }

    private int a(HashMap < String, Object > hash) {
        Object obj = hash.get("KEY_IMAGE_TO_LOAD");
        return obj == null ? 0 : ((Integer) obj).intValue();
    }

    private HashMap < String, Object > a(String adid, a callback) {
        HashMap < String, Object > hash = new HashMap < String, Object >();
        hash.put("KEY_AD_ID", adid);
        ArrayList < a > list = new ArrayList < a >();
        list.add(callback);
        hash.put("KEY_CALLBACKS", list);
        hash.put("KEY_IMAGE_TO_LOAD", 0);

        return hash;
    }

    private void a(AdItem item, HashMap < String, Object > hash) {
        if (item != null && hash != null) {
            int to_download_num = a(hash);
            ArrayList < String > list = new ArrayList < String >();

            String urls[] = {
                    item.image().getImage(), item.iconAppearance().getIcon(), item.iconAppearance().getBackgroundImage()
            };

            for (int i = 0; i < urls.length; i++) {
                if (urls[i] != null && urls[i].length() > 0) {
                    list.add(urls[i]);
                }
            }

            // Null or empty URLs are left out, so they are never waited on.
            hash.put("KEY_IMAGE_TO_LOAD", to_download_num + list.size());

            ListIterator < String > li = list.listIterator();
            while (li.hasNext()) {
                String url = li.next();
                String actualId = "SPECAIL_ADID_" + hash.get("KEY_AD_ID") + "_";
                com.baidu.appx.util.ImageDownloader.getInstance().download(url, actualId, this);
            }

        }
    }

    private void b(HashMap < String, Object > hash) {
        if (hash != null) {
            AdItem item = (AdItem) hash.get("KEY_AD_ITEM");
            // 复制回调列表后清空原列表，再逐个通知
            ArrayList < a > list = (ArrayList < a >) hash.get("KEY_CALLBACKS");
            // The stored list is emptied before notifying, so each callback is notified once per
            // completion. Callbacks registered during notification go into the emptied list, not
            // into this loop.
            ArrayList < a > temp = new ArrayList < a >(list);
            list.clear();
            list = temp;

            ListIterator < a > li = list.listIterator();
            while (li.hasNext()) {
                a callback = li.next();
                callback.onGetAdFinish(item);
            }
        }
    }
}
