/*
 * Wraps a request's input JSON and works out which ids it acts on: the id from the path alone when
 * there is one, otherwise the input's ids array. The current id starts as the path id and can be
 * moved through the list by callers that handle several ids.
 */
package com.calvodex.sdpod.v3api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request's input_data, with the ids it acts on.
 */
public class InputData {
	private final JSONObject data;
	private final Long[] entityIDs;
	private Long currentEntityID;
	public Object listInfoObj;

	public InputData(JSONObject data, Long entityID) {
		this.data = data;
		JSONArray ids = data.optJSONArray("ids", new JSONArray());
		// An ids array of [3, "4"] gives {3L, 4L}; when a path id is given, the array is ignored.
		entityIDs = entityID != null ? new Long[] { entityID } : ids.toList().stream().map(id -> Long.valueOf(id.toString())).toArray(Long[]::new);
		currentEntityID = entityID;
		listInfoObj = new ListInfo(data.optJSONObject("list_info"));
	}

	public JSONObject getData() {
		return data;
	}

	public String getContextParam() {
		return data.optString("context", null);
	}

	public ListInfo getListInfo() {
		return (ListInfo) listInfoObj;
	}

	public Long[] getEntityIDs() {
		return entityIDs;
	}

	public Long getCurrentEntityID() {
		return currentEntityID;
	}

	public void setCurrentEntityID(Long currentEntityID) {
		this.currentEntityID = currentEntityID;
	}
}
