package com.calvodex.sdpod.v3api.workflow.event;

/**
 * An event raised inside the product rather than by a request.
 */
public class EntityInternalEvent {
}
