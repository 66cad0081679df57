package com.vellerel.landiclassplatform.event;

/**
 * 点击home键event
 */
public class EventHomePress {
}
