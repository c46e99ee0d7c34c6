package com.calvodex.sdpod.v3api.workflow;

import com.calvodex.sdpod.v3api.entity.Entity;

import org.json.JSONObject;

/**
 * The entity whose bean a workflow reads and changes, with its bean as stored before.
 */
public class EntityDOHolder {
	private final Entity entity;
	private final JSONObject oldEntityObject;
	private final JSONObject newEntityObject;

	public EntityDOHolder(Entity entity, JSONObject oldEntityObject, JSONObject newEntityObject) {
		this.entity = entity;
		this.oldEntityObject = oldEntityObject;
		this.newEntityObject = newEntityObject;
	}

	public Entity getEntity() {
		return entity;
	}

	public JSONObject getOldEntityObject() {
		return oldEntityObject;
	}

	public JSONObject getNewEntityObject() {
		return newEntityObject;
	}
}
