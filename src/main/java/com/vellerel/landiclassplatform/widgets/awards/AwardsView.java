/*
 * Contract for award widgets that can reload their displayed resources.
 */
package com.vellerel.landiclassplatform.widgets.awards;

public interface AwardsView {

    /**
     * 重新设置控件显示资源
     */
    void setResource();
}
