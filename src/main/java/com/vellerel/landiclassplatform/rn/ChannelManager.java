/*
 * Turns a channel name read from app metadata into a numeric channel ID, using a lookup table held
 * by a single shared instance. The first non-empty lookup makes validateMap call reNewChannelMap,
 * which fills the table. Every lookup after that reads the table that is already filled. An empty
 * name, or one not in the table, gets the default 5354.
 */
package com.vellerel.landiclassplatform.rn;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

public class ChannelManager {

    /**
     * Each constant is a table key whose ID is assigned in reNewChannelMap; lookups compare the
     * whole string exactly, case included.
     */
    public static final String APP_ANDROID_360 = "app_Android_360";
    public static final String APP_AND_BAIDU = "app_And_baidu";
    public static final String APP_AND_YYB = "app_And_yyb";
    public static final String APP_AND_HUAWEI = "app_And_huawei";
    public static final String APP_AND_XIAOMI = "app_And_xiaomi";
    public static final String APP_AND_VIVO = "app_And_vivo";
    public static final String APP_AND_OPPO = "app_And_oppo";
    public static final String APP_AND_MEIZU = "app_And_meizu";
    public static final String APP_AND_ALI = "app_And_ali";
    public static final String APP_AND_LENOVO = "app_And_lenovo";
    public static final String APP_AND_ANZHI = "app_And_anzhi";
    public static final String APP_AND_WOSTORE = "app_And_wostore";
    public static final String APP_AND_SOUGOU = "app_And_sougou";
    public static final String APP_AND_MUMAYI = "app_And_mumayi";
    public static final String APP_AND_JINLI = "app_And_jinli";
    public static final String APP_AND_CHUIZI = "app_And_chuizi";
    public static final String APP_AND_SAMSUNG = "app_And_samsung";

    public static final String APP_AND_GW = "app_And_gw";
    public static final String APP_AND_MOREN = "app_And_moren";
    public static final String APP_AND_LEECO = "app_And_leeco";
    public static final String APP_AND_LETV = "app_And_letv";
    public static final String APP_AND_NUBIA = "app_And_nubia";
    public static final String APP_AND_EEBBK = "app_And_eebbk";
    public static final String APP_AND_BBK = "app_And_bbk";
    /**
     * This key begins with a tab character, as do the hisense, android and teclast keys, so only a
     * name with that same leading tab maps to 5522; plain "app_And_coolpad" falls back to 5354.
     */
    public static final String APP_AND_COOLPAD = "\tapp_And_coolpad";
    public static final String APP_AND_YUFLY = "app_And_yufly";
    public static final String APP_AND_HISENSE = "\tapp_And_hisense";
    public static final String APP_AND_QCOM = "app_And_qcom";
    public static final String APP_AND_ALLWIN = "app_And_allwin";
    public static final String APP_AND_DOOV = "app_And_doov";
    public static final String APP_AND_GREE = "app_And_gree";
    public static final String APP_AND_ANDROID = "\tapp_And_android";
    public static final String APP_AND_MOTO = "app_And_moto";
    public static final String APP_AND_KOOBEE = "app_And_koobee";
    public static final String APP_AND_ASUS = "app_And_asus";
    public static final String APP_AND_CHANGH = "app_And_changh";
    public static final String APP_AND_SHARP = "app_And_sharp";
    public static final String APP_AND_XIAOLJ = "app_And_xiaolj";
    public static final String APP_AND_TECLAST = "\tapp_And_teclast";
    public static final String APP_AND_SUGAR = "app_And_sugar";
    public static final String APP_AND_ALPS = "app_And_alps";
    public static final String APP_AND_KONKA = "app_And_konka";
    public static final String APP_AND_LGE = "app_And_lge";
    public static final String APP_AND_TCL = "app_And_tcl";
    public static final String APP_AND_BQL = "app_And_bql";
    public static final String APP_AND_HTC = "app_And_htc";
    public static final String APP_AND_CMDC = "app_And_cmdc";
    public static final String APP_AND_8848 = "app_And_8848";
    public static final String APP_AND_MEILAI = "app_And_meilai";
    public static final String APP_AND_NOKIA = "app_And_nokia";

    /**
     * Starts empty and is filled on the first non-empty lookup; nothing in this class removes
     * entries, so the fill happens once.
     */
    private ArrayMap<String, Integer> mChannelMap = new ArrayMap<>();

    /**
     * Private so the only instance is the one held by Singleton.
     */
    private ChannelManager(){
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when Singleton is first used, which is the first call
     * here, and class initialization ensures it is built only once.
     */
    public static ChannelManager getInstance(){
        return Singleton.INSTANCE;
    }

    /**
     * Example: "app_And_huawei" gives 5312, "app_And_foo" gives 5354, and null or "" gives 5354
     * without touching the map.
     */
    public int getChannelId(String channelName) {
        // 5354 is also the ID of APP_AND_MOREN, so an unknown channel and that channel cannot be
        // told apart by ID.
        int result = 5354;
        if(!TextUtils.isEmpty(channelName)){
            validateMap();
            // containsKey is checked first because get returns null for a missing key, and
            // unboxing that null into an int would throw.
            if(mChannelMap.containsKey(channelName)){
                result = mChannelMap.get(channelName);
            }
        }

        return result;
    }

    private static class Singleton {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }

    /**
     * Makes sure the map exists and is filled before it is read; getChannelId must call this
     * before containsKey.
     */
    private void validateMap(){
        if(mChannelMap == null){
            mChannelMap = new ArrayMap<>();
        }

        // Refills only when empty, so repeated lookups do not rebuild the table.
        if(mChannelMap.size() == 0){
            reNewChannelMap();
        }
    }

    /**
     * Puts 50 entries, one for each constant. IDs 5309 to 5325 follow declaration order, then come
     * 5353 and 5354, then 5517 to 5547. Putting a key again would replace its ID.
     */
    private void reNewChannelMap(){
        mChannelMap.put(APP_ANDROID_360,5309);
        mChannelMap.put(APP_AND_BAIDU,5310);
        mChannelMap.put(APP_AND_YYB,5311);
        mChannelMap.put(APP_AND_HUAWEI,5312);
        mChannelMap.put(APP_AND_XIAOMI,5313);
        mChannelMap.put(APP_AND_VIVO,5314);
        mChannelMap.put(APP_AND_OPPO,5315);
        mChannelMap.put(APP_AND_MEIZU,5316);
        mChannelMap.put(APP_AND_ALI,5317);
        mChannelMap.put(APP_AND_LENOVO,5318);
        mChannelMap.put(APP_AND_ANZHI,5319);
        mChannelMap.put(APP_AND_WOSTORE,5320);
        mChannelMap.put(APP_AND_SOUGOU,5321);
        mChannelMap.put(APP_AND_MUMAYI,5322);
        mChannelMap.put(APP_AND_JINLI,5323);
        mChannelMap.put(APP_AND_CHUIZI,5324);
        mChannelMap.put(APP_AND_SAMSUNG,5325);
        mChannelMap.put(APP_AND_GW,5353);
        mChannelMap.put(APP_AND_MOREN,5354);
        mChannelMap.put(APP_AND_LEECO,5517);
        mChannelMap.put(APP_AND_LETV,5518);
        mChannelMap.put(APP_AND_NUBIA,5519);
        mChannelMap.put(APP_AND_EEBBK,5520);
        mChannelMap.put(APP_AND_BBK,5521);
        mChannelMap.put(APP_AND_COOLPAD,5522);
        mChannelMap.put(APP_AND_YUFLY,5523);
        mChannelMap.put(APP_AND_HISENSE,5524);
        mChannelMap.put(APP_AND_QCOM,5525);
        mChannelMap.put(APP_AND_ALLWIN,5526);
        mChannelMap.put(APP_AND_DOOV,5527);
        mChannelMap.put(APP_AND_GREE,5528);
        mChannelMap.put(APP_AND_ANDROID,5529);
        mChannelMap.put(APP_AND_MOTO,5530);
        mChannelMap.put(APP_AND_KOOBEE,5531);
        mChannelMap.put(APP_AND_ASUS,5532);
        mChannelMap.put(APP_AND_CHANGH,5533);
        mChannelMap.put(APP_AND_SHARP,5534);
        mChannelMap.put(APP_AND_XIAOLJ,5535);
        mChannelMap.put(APP_AND_TECLAST,5536);
        mChannelMap.put(APP_AND_SUGAR,5537);
        mChannelMap.put(APP_AND_ALPS,5538);
        mChannelMap.put(APP_AND_KONKA,5539);
        mChannelMap.put(APP_AND_LGE,5540);
        mChannelMap.put(APP_AND_TCL,5541);
        mChannelMap.put(APP_AND_BQL,5542);
        mChannelMap.put(APP_AND_HTC,5543);
        mChannelMap.put(APP_AND_CMDC,5544);
        mChannelMap.put(APP_AND_8848,5545);
        mChannelMap.put(APP_AND_MEILAI,5546);
        mChannelMap.put(APP_AND_NOKIA,5547);
    }
}
