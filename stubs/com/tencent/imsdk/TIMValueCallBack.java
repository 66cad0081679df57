// Stand-in for the Tencent IM SDK (its Java needs native libraries that don't load here): result
// callback of a call that returns a value.
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
