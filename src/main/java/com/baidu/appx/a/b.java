package com.baidu.appx.a;

import com.baidu.appx.util.l;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad item parsed from a JSON object. The b(), c(), a() and d() views read and write this
 * item's own fields, so a change made through one view is seen by every other.
 */
public class b {

    public enum i {
        ADTYPE_DIALOG(1), // 弹窗
        ADTYPE_HOR(2), // 横幅
        ADTYPE_FULL(3), // 全屏
        ADTYPE_OTHER(5);// 其它

        private int e = 0;

        private i(int value) {
            this.e = value;
        }

        public int a() {
            return this.e;
        }

        /**
         * Unknown codes map to ADTYPE_HOR instead of null. There is no code 0, so an "attr" of "0"
         * also gives ADTYPE_HOR.
         */
        public static i a(int value) {
            i[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].a() == value) {
                    return enums[i];
                }
            }

            return ADTYPE_HOR;
        }
    }

    public enum c_2 {
        ADFORM_IMAGE(1), // 图片广告
        ADFORM_IMAGE_TEXT(2), // 图文广告
        ADFORM_TEXT(3), // 文字广告
        ADFORM_HTML(4);// HTML广告

        private int e = 0;

        private c_2(int value) {
            this.e = value;
        }

        public int a() {
            return this.e;
        }

        /**
         * Unknown codes fall back to ADFORM_TEXT. An "admt" of "0" therefore becomes ADFORM_TEXT.
         */
        public static c_2 a(int value) {
            c_2[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].a() == value) {
                    return enums[i];
                }
            }

            return ADFORM_TEXT;
        }
    }

    // 点击类型
    public enum a {
        ADCLICK_DOWNLOAD_APP(0), // 下载应用
        ADCLICK_WEB_PAGE(1), // 打开网页链接
        ADCLICK_OTHERS(4);// 其它

        private int d = 0;

        private a(int value) {
            this.d = value;
        }

        public int a() {
            return this.d;
        }

        /**
         * Unknown codes fall back to ADCLICK_DOWNLOAD_APP, which is also what code 0 means.
         */
        public static a a(int value) {
            a[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].a() == value) {
                    return enums[i];
                }
            }

            return ADCLICK_DOWNLOAD_APP;
        }

    }

    // 展现类型
    public enum b_2 {
        ADDIR_RANDOM(0),
        ADDIR_FROM_UP(1),
        ADDIR_FROM_DOWN(2),
        ADDIR_FROM_LEFT(3),
        ADDIR_FROM_RIGHT(4);

        private int f = 0;

        private b_2(int value) {
            this.f = value;
        }

        public int a() {
            return this.f;
        }

        /**
         * Unknown codes fall back to ADDIR_RANDOM, so lookups never return null.
         */
        public static b_2 a(int value) {
            b_2[] enums = values();
            for (int i = 0; i < enums.length; i++) {
                if (enums[i].a() == value) {
                    return enums[i];
                }
            }

            return ADDIR_RANDOM;
        }
    }

    /**
     * Has no reverse lookup, unlike the other enums.
     */
    public enum g {
        ADPOS_FROM_UP(0),
        ADPOS_FROM_DOWN(1),
        ADPOS_FROM_LEFT(2),
        ADPOS_FROM_RIGHT(3);

        private int e = 0;

        private g(int value) {
            this.e = value;
        }

        public int a() {
            return this.e;
        }
    }

    public static interface f extends h {
        String f();

        void b(String url);
    }

    public static interface e {
        String a();

        void a(String url);
    }

    public static interface h {
        String a();

        String b();

        String c();

        String d();

        void a(String url);

        String e();
    }

    public static interface d {
        String a();
    }

    private String m; // 广告文字描述内容

    private String p;

    private String q;

    private String t; // 背景颜色

    private String r; // 背景图片

    private String o;

    public a g_2;

    public JSONArray e;

    private String n;

    private String s; // 文字颜色

    public c_2 a_3; // 广告形式

    public float b_3;

    public b_2 c; // 广告展示方式

    public JSONArray d;

    public String i_2; // md5校验值

    public i l_2; // 广告样式类型

    public String f;

    public String h;

    public String j; // 应用标识

    public boolean k;

    /**
     * Returns null only for a null json. Integer.valueOf and Float.valueOf throw
     * NumberFormatException on non-numeric text, and that propagates to the caller.
     */
    public static b a(JSONObject json) {
        b appxAdItem = null;
        if (json != null) {
            appxAdItem = new b();
            appxAdItem.a_3 = c_2.a(Integer.valueOf(com.baidu.appx.util.JsonUtil.getString(json, "admt", "0")));
            appxAdItem.m = com.baidu.appx.util.JsonUtil.getString(json, "adm", "");
            appxAdItem.n = com.baidu.appx.util.JsonUtil.getString(json, "adi", "");
            appxAdItem.o = com.baidu.appx.util.JsonUtil.getString(json, "adicon", "");
            appxAdItem.p = com.baidu.appx.util.JsonUtil.getString(json, "adt", "");
            appxAdItem.q = com.baidu.appx.util.JsonUtil.getString(json, "ads", "");
            appxAdItem.b_3 = Float.valueOf(com.baidu.appx.util.JsonUtil.getString(json, "rm", "0.0"));
            appxAdItem.r = com.baidu.appx.util.JsonUtil.getString(json, "bgimage", "");
            appxAdItem.s = com.baidu.appx.util.JsonUtil.getString(json, "textcolor", "");
            appxAdItem.t = com.baidu.appx.util.JsonUtil.getString(json, "bgcolor", "");

            appxAdItem.c = b_2.a(Integer.valueOf(com.baidu.appx.util.JsonUtil.getString(json, "ad_direction", "0")));
            appxAdItem.d = com.baidu.appx.util.JsonUtil.getArray(json, "iurlArr");
            appxAdItem.e = com.baidu.appx.util.JsonUtil.getArray(json, "curlArr");
            appxAdItem.f = com.baidu.appx.util.JsonUtil.getString(json, "adcurl", "");
            appxAdItem.g_2 = a.a(Integer.valueOf(com.baidu.appx.util.JsonUtil.getString(json, "adct", "0")));

            appxAdItem.h = com.baidu.appx.util.JsonUtil.getString(json, "requestid", "");
            appxAdItem.i_2 = com.baidu.appx.util.JsonUtil.getString(json, "md5", "");
            appxAdItem.j = com.baidu.appx.util.JsonUtil.getString(json, "appidentifier", "");
            // True only when "ft" parses to exactly 1. "0", "2" and "-1" all give false.
            appxAdItem.k = Integer.valueOf(com.baidu.appx.util.JsonUtil.getString(json, "ft", "0")) == 1;
            appxAdItem.l_2 = i.a(Integer.valueOf(com.baidu.appx.util.JsonUtil.getString(json, "attr", "0")));
        }
        return appxAdItem;
    }

    /**
     * Each call builds a new view with no state of its own. After a(url), a() returns the result
     * of l.c(url), not the url that was passed.
     */
    public e b() {
        e iml = new e() {

            public String a() {
                return n;
            }

            public void a(String url) {
                n = l.c(url);
            }
        };
        return iml;
    }

    /**
     * a(url) writes r, not p, so it changes what d() returns while a() keeps returning p. b(url)
     * does the same for o, which f() reads.
     */
    public f c() {
        f iml = new f() {

            public String a() {
                return p;
            }

            public void a(String url) {
                r = l.c(url);
            }

            public String b() {
                return s;
            }

            public String c() {
                return q;
            }

            public String d() {
                return r;
            }

            public String e() {
                return t;
            }

            public String f() {
                return o;
            }

            public void b(String url) {
                o = l.c(url);
            }
        };
        return iml;
    }

    /**
     * Same mapping as c() but without access to o.
     */
    public h a() {
        h iml = new h() {

            public String a() {
                return p;
            }

            public void a(String url) {
                r = l.c(url);
            }

            public String b() {
                return s;
            }

            public String c() {
                return q;
            }

            public String d() {
                return r;
            }

            public String e() {
                return t;
            }
        };

        return iml;
    }

    /**
     * Read-only view of m.
     */
    public d d() {
        d iml = new d() {

            public String a() {
                return m;
            }
        };

        return iml;
    }

}
