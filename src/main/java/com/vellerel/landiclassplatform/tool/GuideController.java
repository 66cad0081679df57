/*
 * One-method callback that receives an integer key for a click.
 */
package com.vellerel.landiclassplatform.tool;

public interface GuideController {

    public void onOperaClick(int key);
}
