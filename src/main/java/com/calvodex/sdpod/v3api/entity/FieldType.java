package com.calvodex.sdpod.v3api.entity;

/**
 * How a field's value is kept; JSON as its text.
 */
public enum FieldType {
	STRING, LONG, DOUBLE, BOOLEAN, JSON
}
