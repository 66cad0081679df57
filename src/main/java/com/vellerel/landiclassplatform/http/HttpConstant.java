/*
 * Integer status codes for server replies and local failures in the HTTP layer. Some codes share a
 * value: 401 appears twice, and so do 0 and 1. Code that compares a status against these constants
 * therefore cannot tell those pairs apart.
 */
package com.vellerel.landiclassplatform.http;

public interface HttpConstant {
    /**
     * 工具准备请求回调的状态，有数据
     */
    int PREPARE_SUCCESS = 0;
    /**
     * 服务器返回工具准备请求回调的状态，无数据
     */
    int PREPARE_SUCCESS_NODATA = 1;

    /**
     * session或者token过期 toolv2  toolv1  返回此状态
     */
    int SESSION_OUT_DATE = 401;

    /**
     * 请求方式不支持。
     */
    int REQUEST_METHOD_ERROR = 405;
    /**
     * toolv2  未登录或token过期
     */
    int NOT_LOGIN = 401;

    int ERROR_TOKEN_EXPIRED = 101;


    /**
     * Negative, so it cannot collide with any other code declared here, since all of those are
     * zero or positive.
     */
    int ERROR_NETWORK_DOWN = -1234;
    /**
     * Evaluates to -1234 + 1 = -1233, which keeps the two locally generated error codes adjacent.
     */
    int ERROR_PARSE_JSON_ERROR = ERROR_NETWORK_DOWN + 1;


    /**
     * 表示服务器接口调用成功并且有数据返回
     */
    int TOOL_SUCCESS = 100;
    /**
     * 表示服务器接口调用成功但是无数据返回
     */
    int TOOL_SUCCESS_NODATA = 99;

    /**
     * json统一格式中定义的“返回成功”状态吗
     */
    int TOOL_V1_SUCCESS = 0;

    /**
     * json统一格式中定义的“返回成功但内无数据”状态码
     */
    int TOOL_V1_SUCCESS_NODATA = 1;

    int MIGRATE_TO_MAIN_PLATFORM_TOOL_SUCCESS = 200;
    /**
     * 切换至主站后调用接口出现的状态
     */
    int MIGRATE_TO_MAIN_PLATFORM_TOOL_SUCCESS_NO_DATA = 404;

}
