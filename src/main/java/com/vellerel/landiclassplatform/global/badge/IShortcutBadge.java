package com.vellerel.landiclassplatform.global.badge;

/**
 * Sets the count shown on the app icon badge.
 */
public interface IShortcutBadge {

    /**
     * @param num 统计数量
     */
    void setNumber(int num);
}
