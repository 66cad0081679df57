/*
 * Contract for a cached failed upload: the request parameters to post again and the log type used
 * to filter resends.
 */
package com.vellerel.landiclassplatform.utils.log.ali;

import com.loopj.android.http.RequestParams;

public interface IAliFailureRequest {

    void setRequestParams(RequestParams aliLogRequestParams);

    RequestParams getRequestParams();

    void setLogType(@BaseAliLogParams.Type String type);

    @BaseAliLogParams.Type String getType();

}
