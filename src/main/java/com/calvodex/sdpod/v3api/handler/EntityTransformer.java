/*
 * Base rendering hooks for an entity's rows: the list and bean hooks do nothing here, and
 * getTransformedValue expands reference ids into beans. Subclasses named in the entity list
 * override these to change the output.
 */
package com.calvodex.sdpod.v3api.handler;

import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Renders an entity's rows for output.
 */
public class EntityTransformer {
	protected Entity entity;

	public EntityTransformer(Entity entity) {
		this.entity = entity;
	}

	public void initListRendering(APIRequest apiRequest, Map<Long, Object[]> resultObj) throws Exception {
	}

	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
	}

	public Object getTransformedValue(Field field, Object value, ListInfo listInfo) throws Exception {
		Entity refEntity = field.getRefEntity();
		if (value == null || refEntity == null) {
			// A reference with no value is left out; any other field with none is JSON null.
			return value == null ? (refEntity == null ? JSONObject.NULL : null) : value;
		}
		// A referenced row that no longer exists still renders, as the placeholder bean for its
		// id.
		Row row = EntityBeanUtil.getRow(refEntity, value);
		EntityBeanObject referred = row == null ? EntityBeanUtil.getTempObject(refEntity, (Long) value) : EntityBeanUtil.getBean(refEntity, row);
		// Reference values inside the referred bean are removed, so the output stops one level
		// down.
		referred.keySet().removeIf(key -> referred.get(key) instanceof EntityBeanObject);
		return referred;
	}
}
