package com.baidu.appx.a;

import com.baidu.appx.util.JsonUtil;
import com.baidu.appx.util.UriUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad item parsed from a JSON object. The image(), iconAppearance(), appearance() and text()
 * views read and write this item's own fields, so a change made through one view is seen by every
 * other.
 */
public class AdItem {

    public enum AdAttribute {
        ADTYPE_DIALOG(1), // 弹窗
        ADTYPE_HOR(2), // 横幅
        ADTYPE_FULL(3), // 全屏
        ADTYPE_OTHER(5);// 其它

        private int value = 0;

        private AdAttribute(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Unknown codes map to ADTYPE_HOR instead of null. There is no code 0, so an "attr" of "0"
         * also gives ADTYPE_HOR.
         */
        public static AdAttribute fromValue(int value) {
            AdAttribute[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].getValue() == value) {
                    return enums[i];
                }
            }

            return ADTYPE_HOR;
        }
    }

    public enum AdForm {
        ADFORM_IMAGE(1), // 图片广告
        ADFORM_IMAGE_TEXT(2), // 图文广告
        ADFORM_TEXT(3), // 文字广告
        ADFORM_HTML(4);// HTML广告

        private int value = 0;

        private AdForm(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Unknown codes fall back to ADFORM_TEXT. An "admt" of "0" therefore becomes ADFORM_TEXT.
         */
        public static AdForm fromValue(int value) {
            AdForm[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].getValue() == value) {
                    return enums[i];
                }
            }

            return ADFORM_TEXT;
        }
    }

    // 点击类型
    public enum AdClickType {
        ADCLICK_DOWNLOAD_APP(0), // 下载应用
        ADCLICK_WEB_PAGE(1), // 打开网页链接
        ADCLICK_OTHERS(4);// 其它

        private int value = 0;

        private AdClickType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Unknown codes fall back to ADCLICK_DOWNLOAD_APP, which is also what code 0 means.
         */
        public static AdClickType fromValue(int value) {
            AdClickType[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].getValue() == value) {
                    return enums[i];
                }
            }

            return ADCLICK_DOWNLOAD_APP;
        }

    }

    // 展现类型
    public enum AdDirection {
        ADDIR_RANDOM(0),
        ADDIR_FROM_UP(1),
        ADDIR_FROM_DOWN(2),
        ADDIR_FROM_LEFT(3),
        ADDIR_FROM_RIGHT(4);

        private int value = 0;

        private AdDirection(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Unknown codes fall back to ADDIR_RANDOM, so lookups never return null.
         */
        public static AdDirection fromValue(int value) {
            AdDirection[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].getValue() == value) {
                    return enums[i];
                }
            }

            return ADDIR_RANDOM;
        }
    }

    /**
     * Has no reverse lookup, unlike the other enums.
     */
    public enum AdPosition {
        ADPOS_FROM_UP(0),
        ADPOS_FROM_DOWN(1),
        ADPOS_FROM_LEFT(2),
        ADPOS_FROM_RIGHT(3);

        private int value = 0;

        private AdPosition(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static interface IconAppearance extends Appearance {
        String getIcon();

        void setIcon(String path);
    }

    public static interface Image {
        String getImage();

        void setImage(String path);
    }

    public static interface Appearance {
        String getTitle();

        String getTextColor();

        String getAds();

        String getBackgroundImage();

        void setBackgroundImage(String path);

        String getBackgroundColor();
    }

    public static interface Text {
        String getText();
    }

    private String text; // 广告文字描述内容

    private String title;

    private String ads;

    private String backgroundColor; // 背景颜色

    private String backgroundImage; // 背景图片

    private String icon;

    public AdClickType clickType;

    public JSONArray curlArr;

    private String image;

    private String textColor; // 文字颜色

    public AdForm form; // 广告形式

    public float rm;

    public AdDirection direction; // 广告展示方式

    public JSONArray iurlArr;

    public String md5; // md5校验值

    public AdAttribute attribute; // 广告样式类型

    public String clickUrl;

    public String requestId;

    public String appIdentifier; // 应用标识

    public boolean ft;

    /**
     * Returns null only for a null json. Integer.valueOf and Float.valueOf throw
     * NumberFormatException on non-numeric text, and that propagates to the caller.
     */
    public static AdItem fromJson(JSONObject json) {
        AdItem appxAdItem = null;
        if (json != null) {
            appxAdItem = new AdItem();
            appxAdItem.form = AdForm.fromValue(Integer.valueOf(JsonUtil.getString(json, "admt", "0")));
            appxAdItem.text = JsonUtil.getString(json, "adm", "");
            appxAdItem.image = JsonUtil.getString(json, "adi", "");
            appxAdItem.icon = JsonUtil.getString(json, "adicon", "");
            appxAdItem.title = JsonUtil.getString(json, "adt", "");
            appxAdItem.ads = JsonUtil.getString(json, "ads", "");
            appxAdItem.rm = Float.valueOf(JsonUtil.getString(json, "rm", "0.0"));
            appxAdItem.backgroundImage = JsonUtil.getString(json, "bgimage", "");
            appxAdItem.textColor = JsonUtil.getString(json, "textcolor", "");
            appxAdItem.backgroundColor = JsonUtil.getString(json, "bgcolor", "");

            appxAdItem.direction = AdDirection.fromValue(Integer.valueOf(JsonUtil.getString(json, "ad_direction", "0")));
            appxAdItem.iurlArr = JsonUtil.getArray(json, "iurlArr");
            appxAdItem.curlArr = JsonUtil.getArray(json, "curlArr");
            appxAdItem.clickUrl = JsonUtil.getString(json, "adcurl", "");
            appxAdItem.clickType = AdClickType.fromValue(Integer.valueOf(JsonUtil.getString(json, "adct", "0")));

            appxAdItem.requestId = JsonUtil.getString(json, "requestid", "");
            appxAdItem.md5 = JsonUtil.getString(json, "md5", "");
            appxAdItem.appIdentifier = JsonUtil.getString(json, "appidentifier", "");
            // True only when "ft" parses to exactly 1. "0", "2" and "-1" all give false.
            appxAdItem.ft = Integer.valueOf(JsonUtil.getString(json, "ft", "0")) == 1;
            appxAdItem.attribute = AdAttribute.fromValue(Integer.valueOf(JsonUtil.getString(json, "attr", "0")));
        }
        return appxAdItem;
    }

    /**
     * Each call builds a new view with no state of its own. After setImage(path), getImage()
     * returns the result of UriUtil.fromPath(path), not the path that was passed.
     */
    public Image image() {
        return new Image() {

            public String getImage() {
                return image;
            }

            public void setImage(String path) {
                image = UriUtil.fromPath(path);
            }
        };
    }

    /**
     * The setters store UriUtil.fromPath(path), as Image does.
     */
    public IconAppearance iconAppearance() {
        return new IconAppearance() {

            public String getTitle() {
                return title;
            }

            public void setBackgroundImage(String path) {
                backgroundImage = UriUtil.fromPath(path);
            }

            public String getTextColor() {
                return textColor;
            }

            public String getAds() {
                return ads;
            }

            public String getBackgroundImage() {
                return backgroundImage;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }

            public String getIcon() {
                return icon;
            }

            public void setIcon(String path) {
                icon = UriUtil.fromPath(path);
            }
        };
    }

    /**
     * Same mapping as iconAppearance() but without access to the icon.
     */
    public Appearance appearance() {
        return new Appearance() {

            public String getTitle() {
                return title;
            }

            public void setBackgroundImage(String path) {
                backgroundImage = UriUtil.fromPath(path);
            }

            public String getTextColor() {
                return textColor;
            }

            public String getAds() {
                return ads;
            }

            public String getBackgroundImage() {
                return backgroundImage;
            }

            public String getBackgroundColor() {
                return backgroundColor;
            }
        };
    }

    /**
     * Read-only view of the text.
     */
    public Text text() {
        return new Text() {

            public String getText() {
                return text;
            }
        };
    }

}
