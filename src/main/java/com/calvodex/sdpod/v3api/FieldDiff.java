package com.calvodex.sdpod.v3api;

/**
 * One field's value before and after a change.
 */
public class FieldDiff {
	public final String fieldName;
	public final Object oldValue;
	public final Object newValue;

	public FieldDiff(String fieldName, Object oldValue, Object newValue) {
		this.fieldName = fieldName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
