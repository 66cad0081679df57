/*
 * Numeric codes for the supported video SDKs, plus string forms of the Agora and TRTC codes;
 * getSdkType lists the four numeric codes in the order 1, 2, 3, 5.
 */
package com.vellerel.landiclassplatform.message.msgManager;

import java.util.ArrayList;
import java.util.List;

public class RTCVideoMangerType{
    public static  int AGORA =1;
    public static  int ZEGO =2;
    public static  int LIVE =3;
    public static  int TRTC =5;
    public static  String TRTC_STR ="5";
    public static  String AGORA_STR ="1";
    private static volatile RTCVideoMangerType instance;
    public List<Integer> list;
    public static RTCVideoMangerType getInstance() {
        if (instance == null) {
            synchronized (RTCVideoMangerType.class) {
                if (instance == null) {
                    instance = new RTCVideoMangerType();
                }
            }
        }
        return instance;
    }
    /**
     * Builds a fresh list on each call and also keeps it in the public list field, replacing the
     * previous list.
     */
    public List getSdkType(){
        list = new ArrayList<>();
        list.add(RTCVideoMangerType.AGORA);
        list.add(RTCVideoMangerType.ZEGO);
        list.add(RTCVideoMangerType.LIVE);
        list.add(RTCVideoMangerType.TRTC);
        return list;
    }

}
