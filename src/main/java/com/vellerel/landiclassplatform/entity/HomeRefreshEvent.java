/*
 * Carries a single public boolean refresh flag, set by the constructor.
 */
package com.vellerel.landiclassplatform.entity;

public class HomeRefreshEvent{
	public boolean refresh;

	public HomeRefreshEvent(boolean refresh) {
		this.refresh = refresh;
	}
}
