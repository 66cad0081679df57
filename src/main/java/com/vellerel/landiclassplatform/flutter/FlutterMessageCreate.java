/*
 * Builds the startup message for Flutter from app state: module id, fixed version and channel,
 * device OS version, initial route, HTTP base URL with an optional cookie header, and a custom map
 * holding user data and a channel id. Each call returns a new MYFlutterMessage. isDebug is always
 * false, and user is never set, so it stays null.
 */
package com.vellerel.landiclassplatform.flutter;

import com.vellerel.landiclassplatform.base.MyApplication;
import com.vellerel.landiclassplatform.flutter.module.ChannelModule;
import com.vellerel.landiclassplatform.rn.ChannelManager;
import com.vellerel.landiclassplatform.http.ApisInterface;
import com.vellerel.landiclassplatform.http.abouthttp.CookieStore;
import com.vellerel.landiclassplatform.utils.DeviceUtil;
import com.vellerel.landiclassplatform.utils.MetaUtil;
import com.vellerel.landiclassplatform.utils.UserProfileManger;

import java.util.HashMap;
import java.util.Map;

public class FlutterMessageCreate {

    /**
     * @param route: 路由名称
     * @description:创建默认的 MYFlutterMessage
     */
    public static MYFlutterMessage createDefaultMyFlutterMessage(String route) {
        MYFlutterMessage flutterMessage = new MYFlutterMessage();

        //== 1.Module
        MYFlutterMessage.DYModule module = new MYFlutterMessage.DYModule();
        // The module id and short version are fixed literals, so they must be updated by hand.
        module.moduleId = "com.vellerel.landiclassplatform";
        module.shortVersion = "1.6.9.5";

        module.channelId = ChannelModule.getChannelId();
        flutterMessage.module = module;

        //== 2.Device
        MYFlutterMessage.DYDevice device = new MYFlutterMessage.DYDevice();
        device.operationSystem = DeviceUtil.getDeviceVersionCode();
        flutterMessage.device = device;

        //== 3.isDebug
        flutterMessage.isDebug = false;

        //== 4.路由
        flutterMessage.initialRoute = route;

        MYFlutterMessage.DYHttp http = new MYFlutterMessage.DYHttp();

        // 获取baseUrl
        String baseUrl = ApisInterface.ApiBaseUrlConfig.getBaseUrl().ROOT;

        // Drops the last character of ROOT, so a ROOT ending in a slash loses that slash; the
        // cookie lookup below still uses the untrimmed baseUrl.
        http.baseUrl = baseUrl.substring(0, baseUrl.length() - 1);


        //== 5.定制化消息
        // custom 消息
        Map dyUserBeanMap = UserProfileManger.getInstance().getUserBeanMap();
        Map<String, Object> customMap = new HashMap<>();

        customMap.put("userData", dyUserBeanMap);

        // 获取meta-data 字段
        String channelId = MetaUtil.getAppMetaData(MyApplication.getInstance(), "UMENG_CHANNEL");
        // The meta-data value is passed through ChannelManager and then turned into text; this is
        // separate from module.channelId above.
        channelId = String.valueOf(ChannelManager.getInstance().getChannelId(channelId));
        customMap.put("channelId", channelId);
        flutterMessage.custom = customMap;

        //== 6. 注入Cookie
        CookieStore.getCookieStore(MyApplication.getInstance());
        String cookieStr = CookieStore.getCookieForBaseUrl(baseUrl);
        // Headers are set only for a non-empty cookie; otherwise http.headers stays null.
        if (cookieStr != null && cookieStr.length() > 0) {
            Map<String, Object> headers = new HashMap<>();
            headers.put("cookie", cookieStr);
            http.headers = headers;
        }

        flutterMessage.http = http;
        return flutterMessage;
    }
}
