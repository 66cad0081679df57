// Stand-in for the Agora RTM SDK (its Java needs native libraries that don't load here): why a call
// failed.
package io.agora.rtm;

public class ErrorInfo {
    private final int mErrorCode;
    private final String mErrorDescription;

    public ErrorInfo(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    @Override
    public String toString() {
        return mErrorCode + " " + mErrorDescription;
    }
}
