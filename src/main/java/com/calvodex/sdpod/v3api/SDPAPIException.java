/*
 * A checked failure whose message is looked up in the messages bundle by key and filled with one
 * parameter. toJSON renders it as a failed status entry, adding field only when one is set.
 */
package com.calvodex.sdpod.v3api;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.json.JSONObject;

/**
 * A failure with its status code, its text from messages.properties and its field.
 */
public class SDPAPIException extends Exception {
	private static final ResourceBundle MESSAGES = ResourceBundle.getBundle("messages");
	private final int code;
	private final String field;

	public SDPAPIException(int code) {
		// The code doubles as the message key, so the bundle needs an entry named by the number
		// itself, for example 4000.
		this(String.valueOf(code), null, code, null);
	}

	public SDPAPIException(String messageKey, int code) {
		this(messageKey, null, code, null);
	}

	public SDPAPIException(String messageKey, String param, int code, String field) {
		super(MessageFormat.format(MESSAGES.getString(messageKey), param));
		this.code = code;
		this.field = field;
	}

	public JSONObject toJSON() {
		return new JSONObject().put("status_code", code).put("type", "failed").put("message", getMessage()).putOpt("field", field);
	}
}
