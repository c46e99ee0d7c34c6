package com.calvodex.sdpod.v3api.workflow;

import com.calvodex.sdpod.v3api.entity.Entity;

import org.json.JSONObject;

public class EntityDOHolder {
	private final JSONObject newEntityObject;

	public EntityDOHolder(Entity entity, JSONObject oldEntityObject, JSONObject newEntityObject) {
		this.newEntityObject = newEntityObject;
	}

	public JSONObject getNewEntityObject() {
		return newEntityObject;
	}
}
