// Stand-in for the Sophix hotfix SDK (not served here): there is no patch server, so a query always
// reports "no new patch" to the listener and nothing is ever loaded; killProcessSafely does nothing.
package com.taobao.sophix;

import android.app.Application;
import android.util.Log;

import com.taobao.sophix.listener.PatchLoadStatusListener;

public class SophixManager {

    private static final String TAG = "SophixManager";

    /** Mode passed to onLoad: the answer to a patch query. */
    private static final int MODE_QUERY = 0;
    /** Code passed to onLoad: the server has no newer patch (not 1 "loaded" nor 12 "relaunch"). */
    private static final int CODE_NO_NEW_PATCH = 6;

    private static final SophixManager INSTANCE = new SophixManager();

    private Application application;
    private String appVersion;
    private boolean enableDebug;
    private PatchLoadStatusListener listener;
    private boolean initialized;

    private SophixManager() {
    }

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public Initializer setContext(Application application) {
        this.application = application;
        return new Initializer();
    }

    /** No patch server exists: the listener is told there is no new patch. */
    public void queryAndLoadNewPatch() {
        if (!initialized) {
            Log.w(TAG, "queryAndLoadNewPatch before initialize");
            return;
        }
        if (enableDebug) {
            Log.d(TAG, "queryAndLoadNewPatch appVersion=" + appVersion + ": no new patch");
        }
        if (listener != null) {
            listener.onLoad(MODE_QUERY, CODE_NO_NEW_PATCH, "no new patch", 0);
        }
    }

    /** No patch was ever loaded, so there is nothing to restart for. */
    public void killProcessSafely() {
    }

    /** Collects the settings of setContext(...) until initialize() is called. */
    public class Initializer {

        private String appVersion;
        private String aesKey;
        private boolean enableDebug;
        private PatchLoadStatusListener listener;

        public Initializer setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Initializer setAesKey(String aesKey) {
            this.aesKey = aesKey;
            return this;
        }

        public Initializer setEnableDebug(boolean enableDebug) {
            this.enableDebug = enableDebug;
            return this;
        }

        public Initializer setPatchLoadStatusStub(PatchLoadStatusListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            SophixManager.this.appVersion = appVersion;
            SophixManager.this.enableDebug = enableDebug;
            SophixManager.this.listener = listener;
            SophixManager.this.initialized = true;
        }
    }
}
