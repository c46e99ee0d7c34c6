/*
 * Links a request to the parent entity and id its path passed through, chained to further
 * ancestors by grandParentInfo. When refField is set, the link instead describes an allowed_values
 * listing for that field of the parent. parentBean is null until the handler loads the parent row
 * and stores it.
 */
package com.calvodex.sdpod.v3api.handler;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;

/**
 * The parent a request is reached through, or the field whose allowed values it lists.
 */
public class NavigationInfo {
	private final Entity parentEntity;
	private final Long parentId;
	private final Field refField;
	private final NavigationInfo grandParentInfo;
	private EntityBeanObject parentBean;

	public NavigationInfo(Entity parentEntity, Long parentId, Field refField, NavigationInfo grandParentInfo) {
		this.parentEntity = parentEntity;
		this.parentId = parentId;
		this.refField = refField;
		this.grandParentInfo = grandParentInfo;
	}

	public Entity getParentEntity() {
		return parentEntity;
	}

	public Long getParentId() {
		return parentId;
	}

	public Field getRefField() {
		return refField;
	}

	public NavigationInfo getGrandParentInfo() {
		return grandParentInfo;
	}

	public EntityBeanObject getParentBean() {
		return parentBean;
	}

	public void setParentBean(EntityBeanObject parentBean) {
		this.parentBean = parentBean;
	}
}
