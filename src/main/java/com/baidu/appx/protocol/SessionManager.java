package com.baidu.appx.protocol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.bba.common.util.CommonParam;
import com.baidu.appx.a.AdItem.AdAttribute;
import com.baidu.appx.a.AdItem.AdPosition;
import com.baidu.appx.ad.request.StatusFlag;
import com.baidu.appx.model.ErrorInfo;
import com.baidu.appx.net.Connection;
import com.baidu.appx.util.AppInfo;
import com.baidu.appx.util.DeviceInfo;
import com.baidu.appx.util.JsonUtil;
import com.baidu.appx.util.Logger;
import com.baidu.appx.util.PackageListHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理Connection的生命周期，包括管理Session ，异步发送连接以及服务器返回数据的管理功能<br>
 * 调用此类的静态方法主要是调用服务协议<br>
 *<li>{@link #requestResourceVersion}</li> 
 *<li>{@link #reportRequestStatus}</li>
 *<li>{@link #requestAd}</li>
 *<li>{@link #reportInstalledApps}</li>
 *<li>{@link #sendHeartBeat}</li>
 */
public class SessionManager {

    static boolean loadingSession = false;

    /**
     * 连接的session是否正在加载
     * @return
     */
    public static boolean isLoadingSession() {
        return loadingSession;
    }

    public static void setLoadingSession(boolean loadingSession_) {
        loadingSession = loadingSession_;
    }

    static ArrayList<Connection> pendingConnections;

    /**
     * 消息队列，当连接的session没有加载完毕时，加入到此消息队列中。
     * @return
     */
    static ArrayList<Connection> getPendingConnections() {
        if (pendingConnections == null) {
            pendingConnections = new ArrayList<Connection>();
        }
        return pendingConnections;
    }

    /**
     * 讲连接加入到连接消息队列中
     * @param connection 需要被发送到服务器的请求
     */
    static void enqueueConnection(Connection connection) {
        getPendingConnections().add(connection);
    }

    /**
     * 向服务器发送设备基本信息请求，用于获取新的session
     * @param responseCallback
     */
    static void requestDeviceInfo(ResponseCallback responseCallback) {
        ProtocolContentProvider dic = new ProtocolContentProvider(1, Encrypter.getScheme()) {
            @Override
            public JSONObject buildJsonParam() throws JSONException {
                JSONObject jsonParam = new JSONObject();
                Context context = AppInfo.getContext();
                jsonParam.put("Sign", ""); // nothing
                if (context != null) {
                    jsonParam.put("IMSI", DeviceInfo.getImsi(context));// imsi:
                    jsonParam.put("IMEI", DeviceInfo.getImei(context));// imei:
                    jsonParam.put("AdId", DeviceInfo.getAdId(context));// AdId:
                    jsonParam.put("MAC", DeviceInfo.getMac(context)); // MAC
                    jsonParam.put("CUID", getCuid(context)); // CUID
                }

                jsonParam.put("AppName", AppInfo.getAppName());// AppName
                jsonParam.put("AppVersionCode", AppInfo.getAppVersionCode());// AppVersionCode
                jsonParam.put("AppIdentifier", AppInfo.getAppIdentifier());// AppIdentifier

                return jsonParam;
            }
        };

        Connection conn = new Connection(dic, new ResponseDecoder());
        conn.mCallback = responseCallback;
        conn.start();
    }

    /**
     * 获取设备的CUID，失败时返回空字符串
     * @param context
     * @return
     */
    static String getCuid(Context context) {
        String cuid = "";
        try {
            cuid = CommonParam.getCUID(context);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return cuid;
    }

    /**
     * 判断是否已有session
     * @return
     */
    static boolean hasSession() {
        return SessionStore.getSession() != null;
    }

    /**
     * 请求新的session，成功后发送消息队列中的连接，失败时通知队列中的连接
     */
    static void requestNewSession() {
        if (isLoadingSession()) {
            return;
        }

        SessionStore.clearSession();
        setLoadingSession(true);

        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Connection connection, ErrorInfo error, JSONObject jsonObject) {
                setLoadingSession(false);

                if (error == null || error.code == 0) {
                    byte[] data = null;
                    try {
                        Logger.logJson(jsonObject);
                        data = JsonUtil.getString(jsonObject, "SessionId").getBytes("utf-8");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }

                    if (data == null || data.length == 0) {
                        Logger.log("ConnectionFactory::TODO shall we retry?");
                        failQueuedConnections(ErrorInfo.create(-2, "invalid session"));

                    } else {
                        SessionStore.setSession(data);
                        fireQueuedConnections();

                        // kick of heart beat after session initialized
                        sendHeartBeat();
                    }
                } else {
                    Logger.log("request new session" + error.toString());
                    failQueuedConnections(error);
                }
            }
        };
        requestDeviceInfo(callback);
    }

    /**
     * 在调用服务协议的时候，若没有合法的SessionId，调用此函数。此函数用来调用消息列表里面的Connection对象
     */
    static void fireQueuedConnections() {
        ArrayList<Connection> connections = getPendingConnections();
        Logger.log("fireConnectionsInQueue with size = " + connections.size());
        for (Connection conn : connections) {
            conn.start();
        }

        connections.clear();
    }

    /**
     * 通知消息队列中的连接请求失败
     * @param error 错误信息
     */
    static void failQueuedConnections(ErrorInfo error) {
        ArrayList<Connection> connections = getPendingConnections();
        Logger.log("notifyConnectionsError with size = " + connections.size());
        for (Connection conn : connections) {
            conn.mCallback.onFinished(conn, error, null);
        }

        connections.clear();
    }

    /**
     * 向服务区提交请求，在主线程中执行。
     * 若Session已经加载完毕，直接向服务器发起请求，否则将连接请求加入到消息队列中。
     * @param connection 待处理的连接
     */
    static void postConnection(final Connection connection) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (hasSession()) {
                    connection.start();

                } else {
                    enqueueConnection(connection);
                    requestNewSession();
                }
            }
        });
    }
    
    /**
     * 请求资源版本信息
     * @param version 当前的资源版本
     * @param responseCallback 请求成功后的回调
     */
    public static void requestResourceVersion(
        final String version, ResponseCallback responseCallback) {
        ProtocolContentProvider dic = new ProtocolContentProvider(101, Encrypter.getScheme()) {
            @Override
            public JSONObject buildJsonParam() throws JSONException {
                JSONObject param = new JSONObject();
                param.put("resourceVersion", version);
                return param;
            }
        };
        Connection conn = new Connection(dic, new ResponseDecoder());
        conn.mCallback = responseCallback;
        postConnection(conn);
    }
    
    public static void reportRequestStatus(
            final String requestID,
            final StatusFlag flag,
            ResponseCallback responseCallback) {
            ProtocolContentProvider dic = new ProtocolContentProvider(200, Encrypter.getScheme()) {
                @Override
                public JSONObject buildJsonParam() throws JSONException {
                    JSONObject param = new JSONObject();
                    param.put("RequestID", requestID);
                    param.putOpt("Accesstoken", "");
                    param.put("st", String.format("%d", flag.getValue()));
                    return param;
                }
            };
            Connection conn = new Connection(dic, new ResponseDecoder());
            conn.mCallback = responseCallback;
            postConnection(conn);
        }

    /**
     * 密度转换比例
     */
    public static float scale = 1.0f;
    
    /**
     * 请求广告
     * @param paramAdaptId 广告ID
     * @param paramWidth 广告的宽
     * @param paramHeight 广告的高
     * @param paramPosType 广告位置枚举
     * @param paramUseType 广告属性类型
     * @param responseCallback 请求成功后的回调
     */
    public static void requestAd(
        final String paramAdaptId, final int paramWidth,
        final int paramHeight, final AdPosition paramPosType,
        final AdAttribute paramUseType, ResponseCallback responseCallback) {
        ProtocolContentProvider dic = new ProtocolContentProvider(100, Encrypter.getScheme()) {
            @Override
            public JSONObject buildJsonParam() throws JSONException {
                JSONObject start = new JSONObject();
                start.put("impid", paramAdaptId);
                start.put("w", String.valueOf((int) (paramWidth * scale + 0.5)));
                start.put("h", String.valueOf((int) (paramHeight * scale + 0.5)));
                start.put("pos", String.valueOf(paramPosType.getValue()));
                start.put("attr", String.valueOf(paramUseType.getValue()));
                return start;
            }
        };

        Connection conn = new Connection(dic, new ResponseDecoder());
        conn.mCallback = responseCallback;
        conn.tag = paramAdaptId;
        postConnection(conn);
    }

    /**
     * 上传已安装应用列表，不设置回调
     */
    public static void reportInstalledApps() {
        final ArrayList<PackageInfo> appList = PackageListHelper.getInstalledPackages(AppInfo.getContext());

        if (appList.size() != 0) {
            ProtocolContentProvider dic = new ProtocolContentProvider(102, Encrypter.getScheme()) {
                @Override
                public JSONObject buildJsonParam() throws JSONException {
                    JSONObject jsonObject = new JSONObject();

                    JSONArray jsonArray = new JSONArray();
                    PackageManager packageManager = AppInfo.getContext().getPackageManager();

                    for (PackageInfo packageInfo : appList) {
                        JSONObject json = new JSONObject();
                        json.put("PackageName", AppInfo.getPackageName(packageInfo));

                        if (packageManager != null) {
                            json.put("AppLabel", AppInfo.getAppLabel(packageManager, packageInfo.applicationInfo));
                            json.put("VersionCode", String.valueOf(AppInfo.getVersionCode(packageInfo)));
                            json.put("VersionName", AppInfo.getVersionName(packageInfo));
                        }

                        jsonArray.put(json);
                    }

                    jsonObject.put("Applist", jsonArray);

                    return jsonObject;
                }
            };

            Connection conn = new Connection(dic, new ResponseDecoder());

            postConnection(conn);
        }
    }

    public static void sendHeartBeat() {
        Logger.log("start to send heart beat");
        Connection conn = new Connection(new ProtocolContentProvider(2, Encrypter.getScheme()), new ResponseDecoder());
        
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(Connection conn, ErrorInfo error, JSONObject json) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendHeartBeat();
                    }
                }, 1795000L);
            }
        };
        conn.mCallback = callback;
        conn.start();
    }
}
