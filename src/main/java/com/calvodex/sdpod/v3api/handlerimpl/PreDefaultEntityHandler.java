package com.calvodex.sdpod.v3api.handlerimpl;

/**
 * The operations that every handler offers beside the plain ones.
 */
public class PreDefaultEntityHandler {

	public enum DefaultOperations {
		MOVE_TO_TRASH
	}
}
