/*
 * A bean whose module, extended_module and initiation_criteria keys are read as JSON, each null
 * when it is missing or of another type.
 */
package com.calvodex.sdpod.v3api.bean;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerBean extends EntityBeanObject {

	public JSONObject getModule() {
		return optJSONObject("module");
	}

	public JSONObject getExtendedModule() {
		return optJSONObject("extended_module");
	}

	public JSONArray getInitiationCriteria() {
		return optJSONArray("initiation_criteria");
	}
}
