/*
 * Holds one shared flag saying whether a medal was earned, in a lazily created singleton that
 * callers set and read across screens.
 */
package com.vellerel.landiclassplatform.tool.medalsystem;

/**
 * 获得勋章的状态统一管理
 */
public class MedalSystemStatusHelper {

    /**
     * Starts false until setHasGetMedal is called, and stays at the last value written for the
     * life of the process.
     */
    private boolean hasGetMedal;

    public static MedalSystemStatusHelper getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        private static final MedalSystemStatusHelper INSTANCE = new MedalSystemStatusHelper();
    }


    /**
     * 是否获得勋章
     *
     * @return true 表示有获得勋章、false表示没有获取到勋章
     */
    public boolean isHasGetMedal() {
        return hasGetMedal;
    }

    /**
     * 设置是否获得勋章
     *
     * @param hasGetMedal true 表示有获得勋章、false表示没有获取到勋章
     */
    public void setHasGetMedal(boolean hasGetMedal) {
        this.hasGetMedal = hasGetMedal;
    }
}
