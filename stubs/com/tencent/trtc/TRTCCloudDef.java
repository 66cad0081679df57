// Stand-in for the Tencent TRTC SDK (its Java needs native libraries that don't load here): the
// parameter and quality classes the app fills in or reads.
package com.tencent.trtc;

public class TRTCCloudDef {

    /** Room entry parameters */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    /** Video encoder parameters */
    public static class TRTCVideoEncParam {
        public int videoResolution;
    }

    /** Network quality of one user */
    public static class TRTCQuality {
        public String userId;
        public int quality;
    }
}
