/*
 * The four operations an API call can perform, chosen by its HTTP method.
 */
package com.calvodex.sdpod.v3api;

public enum EntityOperation {
	GET, ADD, UPDATE, DELETE
}
