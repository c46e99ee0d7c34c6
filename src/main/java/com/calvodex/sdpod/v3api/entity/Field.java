/*
 * Converts a field's values between three shapes: JSON input, the value stored in a row's column,
 * and the value put on an output bean. fromColumn parses any value by the field type; toColumn
 * reduces a reference object to its id and turns JSON into text; toBeanValue turns a stored
 * reference id into a placeholder bean. FieldType comes from the definition, except that any field
 * that refers to an entity is a LONG id.
 */
package com.calvodex.sdpod.v3api.entity;

import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A field of an entity as the entity list defines it.
 */
public class Field {
	private final Entity entity;
	private final String name;
	protected final JSONObject definition;

	public Field(Entity entity, String name, JSONObject definition) {
		this.entity = entity;
		this.name = name;
		this.definition = definition;
	}

	public String getName() {
		return name;
	}

	public String getColumnName() {
		return definition.getString("column");
	}

	public String getTableName() {
		return definition.optString("table", entity.getTableName());
	}

	public FieldType getFieldType() {
		return getRefEntity() != null ? FieldType.LONG : FieldType.valueOf(definition.optString("type", "STRING"));
	}

	public Entity getRefEntity() {
		return definition.has("refer") ? Entity.getByName(definition.getString("refer")) : null;
	}

	public boolean allowInactiveValue() {
		return definition.optBoolean("allow_inactive", true);
	}

	/** The value the column takes in an added row that leaves the field out, or null. */
	public Object getDefault() {
		return definition.opt("default");
	}

	public boolean isDynamicField() {
		return false;
	}

	public Object toColumn(Object value) {
		if (getRefEntity() != null && value instanceof JSONObject) {
			value = ((JSONObject) value).opt("id");
		}
		// Parsing through fromColumn checks the type: for a LONG field "12" and 12.0 both become
		// 12L, while 12.5 throws ArithmeticException.
		Object converted = fromColumn(value == JSONObject.NULL ? null : value);
		return converted instanceof JSONObject || converted instanceof JSONArray ? converted.toString() : converted;
	}

	public Object fromColumn(Object stored) {
		if (stored == null) {
			return null;
		}
		String text = stored.toString();
		switch (getFieldType()) {
		case LONG:
			return new BigDecimal(text).longValueExact();
		case DOUBLE:
			return Double.valueOf(text);
		case BOOLEAN:
			return Boolean.valueOf(text);
		case JSON:
			// Text that starts with [ is parsed as an array, and anything else as an object.
			return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text);
		default:
			return text;
		}
	}

	public Object toBeanValue(Object stored) {
		Object value = fromColumn(stored);
		if (value == null) {
			return JSONObject.NULL;
		}
		return getRefEntity() != null ? EntityBeanUtil.getTempObject(getRefEntity(), (Long) value) : value;
	}
}
