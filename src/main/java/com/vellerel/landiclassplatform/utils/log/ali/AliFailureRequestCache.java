/*
 * Holds one failed log request for a later resend: the request parameters that were posted and the
 * log type, which the cache manager checks to decide whether the entry is sent again.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import com.loopj.android.http.RequestParams;

public class AliFailureRequestCache implements IAliFailureRequest {
    private RequestParams mRequestParams;
    private String mLogType;

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    public void setRequestParams(RequestParams aliLogRequestParams) {
        mRequestParams = aliLogRequestParams;
    }

    @BaseAliLogParams.Type
    public String getType() {
        return mLogType;
    }

    public void setLogType(@BaseAliLogParams.Type String logType) {
        this.mLogType = logType;
    }
}
