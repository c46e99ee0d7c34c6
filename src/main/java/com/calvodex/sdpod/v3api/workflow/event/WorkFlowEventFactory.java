/*
 * Maps an entity operation to the workflow events it raises. A delete raises TRASH when the
 * convenience operation name matches MOVE_TO_TRASH, ignoring case, and DELETE otherwise; an add
 * raises CREATE, an update raises EDIT, and any other operation gives an empty Optional.
 */
package com.calvodex.sdpod.v3api.workflow.event;

import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.handlerimpl.PreDefaultEntityHandler;
import com.calvodex.sdpod.v3api.listener.EntityEvent;
import com.calvodex.sdpod.v3api.workflow.EntityDOHolder;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;

import java.util.List;
import java.util.Optional;

/**
 * Tells which workflow event an operation raises: an add creates, an update edits, a delete
 * deletes or, as move_to_trash, trashes.
 */
public class WorkFlowEventFactory {

	public Optional<List<WorkFlowEvent>> getDefaultWorkFlowEventsForOperation(EntityDOHolder bindings, EntityOperation operation, String convenienceOperationName, WorkFlowConfig.WorkFlowType workFlowType, Optional<EntityInternalEvent> entityInternalEvent, Optional<EntityEvent> entityEvent) {
		if (operation == EntityOperation.DELETE) {
			// A null convenience name compares unequal, so a plain delete gives DELETE.
			boolean trash = PreDefaultEntityHandler.DefaultOperations.MOVE_TO_TRASH.toString().equalsIgnoreCase(convenienceOperationName);
			return Optional.of(List.of(trash ? WorkFlowEvent.TRASH : WorkFlowEvent.DELETE));
		}
		return Optional.ofNullable(operation == EntityOperation.ADD ? List.of(WorkFlowEvent.CREATE) : operation == EntityOperation.UPDATE ? List.of(WorkFlowEvent.EDIT) : null);
	}
}
