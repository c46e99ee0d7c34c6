package com.calvodex.sdpod.v3api.listener;

/**
 * Called before and after each write of an entity that lists it.
 */
public interface EntityListener {

	default void beforeDBEvent(EntityEvent event) throws Exception {
	}

	void afterDBEvent(EntityEvent event) throws Exception;
}
