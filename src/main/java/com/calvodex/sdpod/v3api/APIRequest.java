/*
 * Carries one API call from parsing to answer: the parsed operation, entity, navigation and input
 * are fixed at construction, while handlers fill er and pass values along through the transient
 * map. execute makes this request the thread's current one in APIContext and sets its user in
 * MDHThreadLocal, then runs the entity's handler. Afterwards it puts back whatever request and
 * user were there before, so a request run from inside another one leaves the outer one in place.
 */
package com.calvodex.sdpod.v3api;

import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.listener.EntityEvent;
import com.calvodex.sdpod.v3api.message.EntityResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One call of the API, the values its flow keeps, and its answer.
 */
public class APIRequest {
	public final EntityOperation operation;
	public final Entity entity;
	public final NavigationInfo navigationInfo;
	public final InputData inputData;
	public final Long userId;
	public final String convenienceOperationName;
	public String convenienceOperationParam;
	public String reqPath;
	public final AuthInfo authInfo = new AuthInfo();
	public final EntityResponse er = new EntityResponse();
	public final Result result = new Result();
	public final List<PostExecuteAction> postExecuteActions = new ArrayList<>();
	/**
	 * Per-request scratch values keyed by name, which handlers, listeners and workflow code read
	 * and write during this one call.
	 */
	private final Map<String, Object> transientValues = new HashMap<>();
	private final boolean bulkOperation;
	private final boolean subRequest;

	public APIRequest(EntityOperation operation, Entity entity, NavigationInfo navigationInfo, InputData inputData, String convenienceOperationName, Long userId, String reqPath, boolean bulkOperation, boolean subRequest) {
		this.operation = operation;
		this.entity = entity;
		this.navigationInfo = navigationInfo;
		this.inputData = inputData;
		this.convenienceOperationName = convenienceOperationName;
		this.userId = userId;
		this.reqPath = reqPath;
		this.bulkOperation = bulkOperation;
		this.subRequest = subRequest;
	}

	public Object getTransientValue(String key) {
		return transientValues.get(key);
	}

	public void setTransientValue(String key, Object value) {
		transientValues.put(key, value);
	}

	public boolean isBulkOperation() {
		return bulkOperation;
	}

	public boolean isSubRequest() {
		return subRequest;
	}

	public APIRequest execute() {
		// Saved before the swap so the finally block can restore them even when the handler
		// throws.
		APIRequest outer = APIContext.getAPIRequest();
		Long outerUserId = MDHThreadLocal.getUserId();
		APIContext.setAPIRequest(this);
		MDHThreadLocal.setUserId(userId);
		setTransientValue("isConvinienceOperation", convenienceOperationName != null);
		// transform_criteria from the input is honoured only for GET; other operations never get
		// the flag.
		if (operation == EntityOperation.GET && inputData.getData().optBoolean("transform_criteria")) {
			setTransientValue("transform_criteria", Boolean.TRUE);
		}
		try {
			entity.getHandlerInstance().process(this);
		}
		finally {
			APIContext.setAPIRequest(outer);
			MDHThreadLocal.setUserId(outerUserId);
		}
		return this;
	}

	public static class AuthInfo {
		public NavigationInfo parentInfo;
	}

	/**
	 * An inner class so that its er field points at the enclosing request's er; both names reach
	 * one response object.
	 */
	public class Result {
		public final EntityResponse er = APIRequest.this.er;
	}

	public interface PostExecuteAction {
		void executePostActions(EntityEvent event);
	}
}
