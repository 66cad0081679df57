/*
 * Copies TeachingActivity.currentMaterialType when an instance is created. Later changes to that
 * static field do not alter type.
 */
package com.vellerel.landiclassplatform.event;

import com.vellerel.landiclassplatform.activity.TeachingActivity;

public class EventUpdate {
    public String type = TeachingActivity.currentMaterialType;

}
