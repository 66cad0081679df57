package com.vellerel.landiclassplatform.entity;

/**
 * 所有接口返回数据的基类
 * <p>
 * The server wraps every answer as {"errorCode": 200, "errorMsg": "...", "data": ...}. The field
 * names are the response keys, so Gson fills them directly; subclasses add their own data field.
 * Which codes count as success is decided in AsyncHttpClientUtil.isDataGetSuccess.
 */
public class BaseEntity {

    /**
     * 状态码，正常情况为200
     */
    public int errorCode;

    /**
     * 错误信息，可能为空
     */
    public String errorMsg;

    public BaseEntity() {
    }

    /**
     * Used for failures made on the client side, e.g. no network (-1234) or a JSON parse error.
     */
    public BaseEntity(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
