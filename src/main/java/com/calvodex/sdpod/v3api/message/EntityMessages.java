/*
 * Collects the failures of one entity and renders them as a status object. With no failure added,
 * toJSON reports code 2000 and "success"; with one or more, it reports code 4000 and "failed" with
 * every failure's JSON, in the order added.
 */
package com.calvodex.sdpod.v3api.message;

import com.calvodex.sdpod.v3api.SDPAPIException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The outcome for one entity: success until a failure is added.
 */
public class EntityMessages {
	private Long entityID;
	private final JSONArray messages = new JSONArray();

	public void setEntityID(Long entityID) {
		this.entityID = entityID;
	}

	public void addFailure(SDPAPIException e) {
		messages.put(e.toJSON());
	}

	public MessageType getStatus() {
		return messages.isEmpty() ? MessageType.SUCCESS : MessageType.FAILED;
	}

	public JSONObject toJSON() {
		// putOpt leaves "id" out entirely while no entity id has been set.
		JSONObject json = new JSONObject().putOpt("id", entityID);
		return messages.isEmpty() ? json.put("status_code", 2000).put("status", "success") : json.put("status_code", 4000).put("status", "failed").put("messages", messages);
	}
}
