/*
 * Numeric environment codes 3 to 6. currentEnv always returns ENV_MASTER, so 6 is reported.
 */
package com.vellerel.landiclassplatform.config;

public class EnvConfig {

    public static final int ENV_DEV = 3;
    public static final int ENV_RELEASE = 4;
    public static final int ENV_MASTER_TEST = 5;
    public static final int ENV_MASTER = 6;

    /**
     * 当前环境
     */
    public static int currentEnv() {
        return ENV_MASTER;
    }

}
