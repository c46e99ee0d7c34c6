/*
 * Builds an entity's API path, recursing up the parent chain first so that ancestors' segments
 * come before the entity's own.
 */
package com.calvodex.sdpod.v3api.utils;

import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;

/**
 * Builds the API paths of entities.
 */
public class APIFrameworkUtil {

	public static String getPath(NavigationInfo navigationInfo, Entity entity, String operation, String entityId) {
		String path = "";
		if (navigationInfo != null && navigationInfo.getParentEntity() != null) {
			Long parentId = navigationInfo.getParentId();
			path = getPath(navigationInfo.getGrandParentInfo(), navigationInfo.getParentEntity(), null, parentId == null ? null : parentId.toString());
		}
		// With a reference field in the navigation info, the segment is that field's
		// allowed_values list instead of the entity's plural. E.g. parent plural "a" with id 5,
		// plural "b", id 7 and operation "x" give /a/5/b/7/x.
		boolean allowedValues = navigationInfo != null && navigationInfo.getRefField() != null;
		path += "/" + (allowedValues ? navigationInfo.getRefField().getName() + "/allowed_values" : entity.getPlural());
		path += entityId == null ? "" : "/" + entityId;
		return operation == null ? path : path + "/" + operation;
	}
}
