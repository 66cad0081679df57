/*
 * Contract for a view that drives star, bear and medal animations and fills in a medal's title,
 * content, resource entity and a flag for whether it can be gained.
 */
package com.vellerel.landiclassplatform.widgets.medalsystem;

import com.vellerel.landiclassplatform.tool.medalsystem.MedalSystemResourceHelper;

/**
 * 树枝勋章动画控制
 *
 */
public interface ITreeBranchStar {
    void closeStarAnimation();
    void showBear(MedalSystemResourceHelper.ResourceEntity data);
    void showSelectMedalStarAndBear(MedalSystemResourceHelper.ResourceEntity data);
    void showStarAnimation();
    void setContentData(String resourceStyle, String title, String content, MedalSystemResourceHelper.ResourceEntity entity, boolean isCanGain);
    void showMedalAnimation(MedalSystemResourceHelper.ResourceEntity data);
}
