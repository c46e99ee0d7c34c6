package com.calvodex.sdpod.v3api.listener;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;

/**
 * One write of an entity: its request, the stored bean and the bean to store.
 */
public class EntityEvent {
	public final APIRequest request;
	public final EntityBeanObject old_ro_beanobj;
	public final EntityBeanObject new_beanobj;
	private final EventType type;

	public EntityEvent(APIRequest request, EventType type, EntityBeanObject oldBean, EntityBeanObject newBean) {
		this.request = request;
		this.type = type;
		this.old_ro_beanobj = oldBean;
		this.new_beanobj = newBean;
	}

	public Entity getEntity() {
		return request.entity;
	}

	public EventType getType() {
		return type;
	}
}
