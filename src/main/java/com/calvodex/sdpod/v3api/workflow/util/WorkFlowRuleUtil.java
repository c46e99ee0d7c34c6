package com.calvodex.sdpod.v3api.workflow.util;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.workflow.WorkFlowConstants;
import com.calvodex.sdpod.v3api.workflow.WorkFlowTransientObject;
import com.calvodex.sdpod.v3api.workflow.event.WorkFlowEventFactory;

import java.util.Optional;
import java.util.logging.Logger;

import org.json.JSONObject;

public abstract class WorkFlowRuleUtil implements WorkFlowConstants {
	public static WorkFlowTransientObject getWorkFlowTransientObjFromAPIRequest(APIRequest request) {
		if (request.getTransientValue(WORKFLOW_TRANSIENT_OBJECT) == null) {
			request.setTransientValue(WORKFLOW_TRANSIENT_OBJECT, new WorkFlowTransientObject());
		}
		return (WorkFlowTransientObject) request.getTransientValue(WORKFLOW_TRANSIENT_OBJECT);
	}

	public static String getWorkFlowModule(Entity entity) {
		return entity.getName();
	}

	public static String getBaseWorkFlowEntityName(String module) {
		return module;
	}

	public static Optional<WorkFlowRuleUtil> getInstance(String module) {
		return Optional.empty();
	}

	public abstract WorkFlowEventFactory getWorkFlowEventFactory();

	public abstract void transformRuleCriteria(JSONObject criterion, Entity entity, Entity targetEntity);

	public static void logSevereMessage(Object source, String message) {
		Logger.getLogger(source.getClass().getName()).severe(message);
	}

	public static void logInfoMessage(Object source, String message) {
		Logger.getLogger(source.getClass().getName()).info(message);
	}

	public static void logFineMessage(Object source, String message) {
		Logger.getLogger(source.getClass().getName()).fine(message);
	}
}
