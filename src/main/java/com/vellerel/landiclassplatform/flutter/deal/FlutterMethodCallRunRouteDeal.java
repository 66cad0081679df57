/*
 * Opens native screens that Flutter asks for. The custom object picks the target: routeType web
 * with a non-empty route opens WebActivity when h5Type is "1" and HomeworkActivity when it is "2".
 * All other paths reply success(null) at the end, while the WebActivity path hands that reply to a
 * stored callback instead.
 */
package com.vellerel.landiclassplatform.flutter.deal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vellerel.landiclassplatform.activity.HomeworkActivity;
import com.vellerel.landiclassplatform.activity.WebActivity;
import com.vellerel.landiclassplatform.flutter.FlutterMethodCall;
import com.vellerel.landiclassplatform.utils.log.LogUtil;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;
import java.util.UUID;

public class FlutterMethodCallRunRouteDeal extends FlutterMethodCallCommonDeal implements FlutterMethodCallDeal {

    private static final String TAG = "FlutterMethodCallRunRou";

    @Override
    public void deal(FlutterMethodCall flutterCall, Context context) {
        LogUtil.i(TAG, "className:FlutterMethodCallRunRouteDeal methodName:deal");
        MethodCall call = flutterCall.mMethodCall;
        Object jsonObj = call.arguments;

        if (jsonObj instanceof String) {
            String jsonStr = (String) jsonObj;
            Map<String, Object> custom = this.getFlutterCustomMap(jsonStr);

            // A missing custom object or routeType skips straight to the immediate reply at the
            // end.
            String routeType = custom != null ? (String) custom.get("routeType") : null;
            if (routeType != null) {
                String route = (String) custom.get("route");
                String h5Type = (String) custom.get("h5Type");
                String h5Title = (String) custom.get("h5Title");
                LogUtil.i(TAG, "className:FlutterMethodCallRunRouteDeal methodName:handler" + "\t" +
                        "routeType:" + routeType + "\t" +
                        "route:" + route + "\t" +
                        "h5Type:" + h5Type + "\t" +
                        "h5Title:" + h5Title);
                if ("web".equals(routeType)) {
                    if (!TextUtils.isEmpty(route)) {
                        if ("1".equals(h5Type)) {
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("WEB_URL", route);
                            if (!TextUtils.isEmpty(h5Title)) {
                                intent.putExtra("WEB_URL_TITLE", h5Title);
                            } else {
                                // A two-space title is used when none is given.
                                intent.putExtra("WEB_URL_TITLE", "  ");
                            }

                            // 退出H5页面时回复flutter端
                            CommonHandler commonHandler = () -> {
                                flutterCall.mResult.success(null);
                            };
                            // A random UUID without dashes, lowercased, gives 32 hex characters;
                            // it is sent as the kHandlersId extra and used as the key in
                            // WebActivity.commonHandlerMap.
                            String id = UUID.randomUUID().toString().replace("-", "").toLowerCase();
                            intent.putExtra("kHandlersId", id);
                            WebActivity.commonHandlerMap.put(id, commonHandler);

                            context.startActivity(intent);
                            // Returning here skips the reply at the end, so this call is answered
                            // only by the stored callback.
                            return;
                        } else if ("2".equals(h5Type)) {
                            // The homework path falls through, so Flutter gets its reply right
                            // after the launch.
                            Intent intent = new Intent(context, HomeworkActivity.class);
                            intent.putExtra("INTENT_TAG_HOMEWORK_URL", route);
                            intent.putExtra("INTENT_TAG_TYPE", "1");
                            context.startActivity(intent);
                        }
                    }
                }
            }
        }

        // Reached for non-string arguments, a missing or non-web route type, an empty route, an
        // unknown h5Type and the homework path.
        flutterCall.mResult.success(null);
    }

}
