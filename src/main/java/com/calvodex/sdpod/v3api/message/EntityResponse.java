/*
 * Gathers a response's data keys and the outcomes of its entities, then merges them into one
 * result object that holds the data plus a "response_status" entry.
 */
package com.calvodex.sdpod.v3api.message;

import com.calvodex.sdpod.v3api.EntityOperation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request's answer: its data and each entity's outcome.
 */
public class EntityResponse {
	private final JSONObject data = new JSONObject();
	private final List<EntityMessages> messages = new ArrayList<>();

	public void put(String key, Object value) {
		data.put(key, value);
	}

	public void addMessages(EntityMessages entityMessages) {
		messages.add(entityMessages);
	}

	public MessageType getFinalStatus() {
		// An empty outcome list counts as success, since allMatch holds when there is nothing to
		// check.
		return messages.stream().allMatch(m -> m.getStatus() == MessageType.SUCCESS) ? MessageType.SUCCESS : MessageType.FAILED;
	}

	public JSONObject getResultJSON(EntityOperation operation) {
		JSONObject result = new JSONObject();
		data.keySet().forEach(key -> result.put(key, data.get(key)));
		JSONArray statuses = new JSONArray();
		messages.forEach(m -> statuses.put(m.toJSON()));
		// With no outcome added, a default success status is still reported.
		if (statuses.isEmpty()) {
			statuses.put(new EntityMessages().toJSON());
		}
		// Deletes and answers holding "list_info" carry every status as an array; any other answer
		// carries only the first, e.g. two outcomes on an update yield just the first object.
		boolean many = operation == EntityOperation.DELETE || data.has("list_info");
		return result.put("response_status", many ? statuses : statuses.get(0));
	}
}
