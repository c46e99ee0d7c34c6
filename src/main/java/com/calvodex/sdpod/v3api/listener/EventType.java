/*
 * Kinds of entity write that an EntityEvent reports: add, update or delete.
 */
package com.calvodex.sdpod.v3api.listener;

public enum EventType {
	ADD, UPDATE, DELETE
}
