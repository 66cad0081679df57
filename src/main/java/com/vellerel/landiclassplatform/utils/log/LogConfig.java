/*
 * Declares the console log levels as string constants; the SOURCE-retained @StringDef lets lint
 * flag any String marked @Level that is given another value, and the annotation is absent at
 * runtime.
 */
package com.vellerel.landiclassplatform.utils.log;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LogConfig {

    /**
     * 控制台输出日志的日志等级
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({
            Level.V,
            Level.D,
            Level.I,
            Level.W,
            Level.E,
            Level.WTF,
            Level.JSON
    })
    @interface Level {
        String V = "V";
        String D = "D";
        String I = "I";
        String W = "W";
        String E = "E";
        String WTF = "WTF";
        String JSON = "JSON";

    }

}
