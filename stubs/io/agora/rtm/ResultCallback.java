// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): the result
// of a call, answered on the SDK's own thread.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
