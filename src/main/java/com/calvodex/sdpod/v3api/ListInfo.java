/*
 * Reads search rules and a page size from a request's list_info, treating a missing object as
 * empty. An allowed-values listing also attaches the field whose values are being listed.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.sdpod.v3api.entity.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A listing's list_info, and the field whose allowed values it lists.
 */
public class ListInfo {
	private final JSONObject listInfo;
	/**
	 * Null unless the listing is of allowed values.
	 */
	private AllowedValuesInfo allowedValuesInfo;

	public ListInfo(JSONObject listInfo) {
		this.listInfo = listInfo == null ? new JSONObject() : listInfo;
	}

	public JSONObject getListInfo() {
		return listInfo;
	}

	public JSONArray getSearchRule() {
		return listInfo.optJSONArray("search_criteria");
	}

	public int getRowCount() {
		// Without row_count, a listing returns at most 100 rows.
		return listInfo.optInt("row_count", 100);
	}

	public AllowedValuesInfo getAllowedValuesInfo() {
		return allowedValuesInfo;
	}

	public void setAllowedValuesInfo(AllowedValuesInfo allowedValuesInfo) {
		this.allowedValuesInfo = allowedValuesInfo;
	}

	public static class AllowedValuesInfo {
		private final Field referringField;

		public AllowedValuesInfo(Field referringField) {
			this.referringField = referringField;
		}

		public Field getReferringField() {
			return referringField;
		}
	}
}
