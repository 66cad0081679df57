// Stand-in for the Sophix hotfix SDK (not served here): the callback that reports patch queries.
package com.taobao.sophix.listener;

public interface PatchLoadStatusListener {

    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
