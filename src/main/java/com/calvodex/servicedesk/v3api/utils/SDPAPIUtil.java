/*
 * Builds API paths from navigation info and lets code issue a list (GET) request the way a client
 * would, either running it at once or handing it back.
 */
package com.calvodex.servicedesk.v3api.utils;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.APIFrameworkUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Builds API paths and calls the API from code.
 */
public class SDPAPIUtil {

	public static String constructPath(NavigationInfo navigationInfo, Entity entity, String operation, String entityId, String suffix, boolean withPrefix) {
		// The "/api/v3" prefix is added only when withPrefix is true, and the suffix is appended
		// exactly as given.
		return (withPrefix ? "/api/v3" : "") + APIFrameworkUtil.getPath(navigationInfo, entity, operation, entityId) + suffix;
	}

	public static APIRequest invokeListAPICall(String entityName, JSONObject inputData, NavigationInfo navigationInfo, String convenienceOperationName, String convenienceOperationParam, Long userId, boolean subRequest, boolean bulkOperation, Map<String, Object> transientValues, String reqPath, NavigationInfo parentInfo, boolean execute) {
		Entity entity = Entity.getByName(entityName);
		// An explicit request path wins over the built one; the built path carries no entity id,
		// since the request lists.
		String path = reqPath != null ? reqPath : APIFrameworkUtil.getPath(navigationInfo, entity, convenienceOperationName, null);
		APIRequest request = new APIRequest(EntityOperation.GET, entity, navigationInfo, new InputData(inputData, null), convenienceOperationName, userId, path, bulkOperation, subRequest);
		request.convenienceOperationParam = convenienceOperationParam;
		request.authInfo.parentInfo = parentInfo;
		if (transientValues != null) {
			// Transient values are put on the request before execution, so they are already
			// present while it runs.
			transientValues.forEach(request::setTransientValue);
		}
		// With execute set to false, the caller gets the unexecuted request and must run it
		// itself.
		return execute ? request.execute() : request;
	}
}
