/*
 * Tracks ad requests by id, each as a string-keyed map holding the id, waiting listeners, the
 * parsed AdItem and a count of images still downloading. loadAd attaches a listener to an existing
 * entry or creates one and sends a request. The response parses the item and starts its image
 * downloads, whose results return through onResult and replace URL fields with local paths. The
 * count is 0 on creation, positive while images are pending and -1 once complete, and listeners
 * are called as it reaches -1.
 */
package com.baidu.appx.a;

import com.baidu.appx.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class AdManager implements com.baidu.appx.util.ImageDownloader.Callback {

    /**
     * Called once per registration; the listener list is emptied after each notification, so
     * hearing about a later completion needs another loadAd call.
     */
    public static interface AdListener {
        void onGetAdFinish(AdItem ad);
    }

    /**
     * Holder class: the instance is created when getInstance() first touches it.
     */
    private static class InstanceHolder {
        private static AdManager instance = new AdManager();
    }

    /**
     * Entries are kept in insertion order, and findAd returns the first whose id matches. The list
     * is built lazily by getAds(), so read it only through that method.
     */
    private ArrayList < HashMap < String, Object >> ads;
    private ResponseCallback responseCallback = new ResponseCallback() {

        @Override
        public void onResponse(com.baidu.appx.net.Connection con, com.baidu.appx.model.ErrorInfo error, JSONObject result) {
            // The connection's tag is read as the ad id, and responses without one are ignored.
            String adid = (String) con.tag;
            if (adid != null) {
                if (result != null) {
                    AdItem ad = AdItem.fromJson(result);
                    // The entry can be gone if removeAd ran while the request was pending; the
                    // parsed item is then dropped.
                    HashMap < String, Object > hash = AdManager.this.findAd(adid);
                    if (hash != null) {
                        hash.put("KEY_AD_ITEM", ad);
                        AdManager.this.updateAd(adid, hash);
                        AdManager.this.downloadImages(ad, hash);
                        // Still 0 here when no image URL was queued, so the entry completes at
                        // once.
                        if (AdManager.this.getImagesToLoad(hash) == 0) {
                            hash.put("KEY_IMAGE_TO_LOAD", -1);
                            AdManager.this.notifyListeners(hash);
                        }
                    }
                } else {
                    AdManager.this.onAdFailed(adid);
                }
            }
        }
    };

    public static AdManager getInstance() {
        return InstanceHolder.instance;
    }

    private AdManager() {
    }

    /**
     * Width, height, position and layout are used only for the first call with a given id; later
     * calls reuse the pending or finished entry and send no request.
     */
    public void loadAd(String adid, int width, int height, AdItem.AdPosition positionType, AdItem.AdAttribute layoutType, AdListener callback) {
        HashMap < String, Object > ad = findAd(adid);
        if (ad != null) {
            ArrayList < AdListener > list = (ArrayList < AdListener >) ad.get("KEY_CALLBACKS");
            if (!list.contains(callback)) {
                list.add(callback);
                ad.put("KEY_CALLBACKS", list);
                updateAd(adid, ad);
            }
            // 图片已全部处理完毕时直接回调
            if (getImagesToLoad(ad) == -1) {
                notifyListeners(ad);
            }
        } else {
            HashMap < String, Object > hash = createAd(adid, callback);
            getAds().add(hash);
            com.baidu.appx.protocol.SessionManager.requestAd(adid, width, height, positionType, layoutType, responseCallback);
        }
    }

    /**
     * Unknown ids do nothing. Listeners still waiting on a removed entry are dropped without a
     * call, and a response arriving later finds no entry.
     */
    public void removeAd(String adid) {
        HashMap < String, Object > ad = findAd(adid);
        if (ad != null) {
            // Must match the prefix built in downloadImages(item, hash), or the downloads are not found.
            String actualId = "SPECAIL_ADID_" + adid + "_";
            com.baidu.appx.util.ImageDownloader.getInstance().removeCachedFiles(actualId);
            getAds().remove(ad);
        }
    }

    private HashMap < String, Object > findAd(String adid) {
        HashMap < String, Object > ret = null;
        ListIterator < HashMap < String, Object >> li = getAds().listIterator();

        while (li.hasNext()) {
            HashMap < String, Object > temp = li.next();
            if (temp.get("KEY_AD_ID").equals(adid)) {
                ret = temp;
                break;
            }
        }

        return ret;
    }

    /**
     * The maps passed in are the stored entries themselves, so changes made before the call
     * already hold.
     */
    private void updateAd(String adid, HashMap < String, Object > ad) {
    }

    private void onImageFailed(String url) {
        onImageLoaded(url, "");
    }

    /**
     * The entry may already be gone. remove(null) and notifyListeners(null) then do nothing.
     */
    private void onAdFailed(String adid) {
        HashMap < String, Object > hashMap = findAd(adid);
        getAds().remove(hashMap);
        notifyListeners(hashMap);
    }

    /**
     * Checks every entry, since several ads may share a URL. One URL can fill more than one field
     * of an item, so doneCount is subtracted at once: with a count of 2 and image and icon both at
     * that URL, the first result gives 2 - 2 = 0, stored as -1, and listeners fire, while the
     * second finds no field still holding the URL.
     */
    private void onImageLoaded(String imageUrl, String path) {

        for (int i = 0; i < getAds().size(); i++) {
            HashMap < String, Object > hashMap = getAds().get(i);
            AdItem item = (AdItem) hashMap.get("KEY_AD_ITEM");
            if (item != null) {
                int doneCount = 0;

                if (item.image().getImage().equals(imageUrl)) {
                    doneCount++;
                    item.image().setImage(path);
                }

                if (item.iconAppearance().getIcon().equals(imageUrl)) {
                    doneCount++;
                    item.iconAppearance().setIcon(path);
                }

                if (item.iconAppearance().getBackgroundImage().equals(imageUrl)) {
                    doneCount++;
                    item.iconAppearance().setBackgroundImage(path);
                }

                if (doneCount > 0) {
                    hashMap.put("KEY_AD_ITEM", item);

                    int to_download_num = getImagesToLoad(hashMap);
                    to_download_num -= doneCount;
                    // Clamping to -1 keeps a finished entry apart from a fresh one at 0, and -1 is
                    // the value loadAd tests to call back at once.
                    if (to_download_num <= 0) {
                        to_download_num = -1;
                    }
                    hashMap.put("KEY_IMAGE_TO_LOAD", to_download_num);
                    if (to_download_num <= 0) {
                        notifyListeners(hashMap);
                    }

                }

            }
        }

    }

    @Override
    public void onResult(Error err, String originalUrl, String file) {
        if (err == null) {
            onImageLoaded(originalUrl, file);
        } else {
            // A failed download still counts as finished. The field is set from an empty path, so
            // callbacks fire even when images fail.
            onImageFailed(originalUrl);
        }

    }

    private ArrayList < HashMap < String, Object >> getAds() {
        if (ads == null) {
            ads = new ArrayList < HashMap < String, Object >>();
        }

        return ads;
    }

    private int getImagesToLoad(HashMap < String, Object > hash) {
        Object obj = hash.get("KEY_IMAGE_TO_LOAD");
        return obj == null ? 0 : ((Integer) obj).intValue();
    }

    private HashMap < String, Object > createAd(String adid, AdListener callback) {
        HashMap < String, Object > hash = new HashMap < String, Object >();
        hash.put("KEY_AD_ID", adid);
        ArrayList < AdListener > list = new ArrayList < AdListener >();
        list.add(callback);
        hash.put("KEY_CALLBACKS", list);
        hash.put("KEY_IMAGE_TO_LOAD", 0);

        return hash;
    }

    /**
     * The count is raised by the number of non-empty URLs before any download starts, so a result
     * delivered during the loop cannot reach -1 while others are pending. Each download is filed
     * under the prefix that removeAd later clears.
     */
    private void downloadImages(AdItem item, HashMap < String, Object > hash) {
        if (item != null && hash != null) {
            int to_download_num = getImagesToLoad(hash);
            ArrayList < String > list = new ArrayList < String >();

            String urls[] = {
                    item.image().getImage(), item.iconAppearance().getIcon(), item.iconAppearance().getBackgroundImage()
            };

            for (int i = 0; i < urls.length; i++) {
                if (urls[i] != null && urls[i].length() > 0) {
                    list.add(urls[i]);
                }
            }

            hash.put("KEY_IMAGE_TO_LOAD", to_download_num + list.size());

            ListIterator < String > li = list.listIterator();
            while (li.hasNext()) {
                String url = li.next();
                String actualId = "SPECAIL_ADID_" + hash.get("KEY_AD_ID") + "_";
                com.baidu.appx.util.ImageDownloader.getInstance().download(url, actualId, this);
            }

        }
    }

    /**
     * A null entry does nothing. On failure, listeners receive the entry's item, which is null
     * unless an earlier response set it.
     */
    private void notifyListeners(HashMap < String, Object > hash) {
        if (hash != null) {
            AdItem item = (AdItem) hash.get("KEY_AD_ITEM");
            // 复制回调列表后清空原列表，再逐个通知
            ArrayList < AdListener > list = (ArrayList < AdListener >) hash.get("KEY_CALLBACKS");
            ArrayList < AdListener > temp = new ArrayList < AdListener >(list);
            list.clear();
            list = temp;

            ListIterator < AdListener > li = list.listIterator();
            while (li.hasNext()) {
                AdListener callback = li.next();
                callback.onGetAdFinish(item);
            }
        }
    }
}
