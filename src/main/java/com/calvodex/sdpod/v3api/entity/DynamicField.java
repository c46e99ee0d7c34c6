package com.calvodex.sdpod.v3api.entity;

import org.json.JSONObject;

public class DynamicField extends Field {

	public DynamicField(Entity entity, String name, JSONObject udfFieldBean) {
		super(entity, name, udfFieldBean);
	}

	@Override
	public boolean isDynamicField() {
		return true;
	}

	public JSONObject getOptionsAdditionalAttributeConfig() {
		return definition.optJSONObject("options_additional_attribute_config");
	}

	public boolean isOptionContainsImage() {
		return definition.optBoolean("options_has_image");
	}
}
