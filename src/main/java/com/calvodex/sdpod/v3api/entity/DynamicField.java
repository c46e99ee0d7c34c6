package com.calvodex.sdpod.v3api.entity;

import org.json.JSONObject;

/**
 * A user-defined pick-list field of an entity, defined by its udf_field bean; its values are option rows.
 */
public class DynamicField extends Field {

	public DynamicField(Entity entity, String name, JSONObject udfFieldBean) {
		super(entity, name, udfFieldBean);
	}

	/** The id of its udf_field row. */
	public Long getId() {
		return definition.getLong("id");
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
