/*
 * Holds one tracking event: an id, a name, an attribute map that callers fill in afterwards, and a
 * timestamp taken once at construction as device time plus the profile's time offset.
 */
package com.vellerel.landiclassplatform.utils.log;

import androidx.collection.ArrayMap;

import com.vellerel.landiclassplatform.utils.UserProfileManger;

import java.util.Map;

/**
 *
 * 数据体定义
 */
public class DataMessage {
	public Map<String,Object> attribute = new ArrayMap<>();
	public int event_id = 0;
	public String event_name = "";
	public long timestamp = 0;

	public DataMessage(int event_id, String event_name) {
		this.event_id = event_id;
		this.event_name = event_name;
		this.timestamp = System.currentTimeMillis()+ UserProfileManger.getInstance().getTimeOffset();
	}

}
