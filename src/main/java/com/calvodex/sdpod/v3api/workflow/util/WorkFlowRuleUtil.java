package com.calvodex.sdpod.v3api.workflow.util;

import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.sdpod.v3api.workflow.WorkFlowConstants;
import com.calvodex.sdpod.v3api.workflow.WorkFlowTransientObject;
import com.calvodex.sdpod.v3api.workflow.event.WorkFlowEventFactory;

import java.util.Optional;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The workflow rules of a module, and the helpers the workflow listeners share.
 */
public class WorkFlowRuleUtil implements WorkFlowConstants {

	public static WorkFlowTransientObject getWorkFlowTransientObjFromAPIRequest(APIRequest request) {
		if (request.getTransientValue(WORKFLOW_TRANSIENT_OBJECT) == null) {
			request.setTransientValue(WORKFLOW_TRANSIENT_OBJECT, new WorkFlowTransientObject());
		}
		return (WorkFlowTransientObject) request.getTransientValue(WORKFLOW_TRANSIENT_OBJECT);
	}

	public static String getWorkFlowModule(Entity entity) {
		return entity.getName();
	}

	/** The module of the base entity that an extended entity's module extends; else the module. */
	public static String getBaseWorkFlowEntityName(String module) {
		Entity base = Entity.getByName(module).getBaseEntity();
		return base == null ? module : base.getName();
	}

	/** The rules of a module, for every known entity. */
	public static Optional<WorkFlowRuleUtil> getInstance(String module) {
		return Optional.ofNullable(Entity.getByName(module) == null ? null : new WorkFlowRuleUtil());
	}

	public WorkFlowEventFactory getWorkFlowEventFactory() {
		return new WorkFlowEventFactory();
	}

	/**
	 * Turns each id among the criterion's values, when its field refers to an entity, into the
	 * referred row's {id, name}. The field is the entity's, else the target entity's.
	 */
	public void transformRuleCriteria(JSONObject criterion, Entity entity, Entity targetEntity) throws Exception {
		String name = criterion.getString("field");
		Field field = entity.getFieldByName(name) != null ? entity.getFieldByName(name) : targetEntity.getFieldByName(name);
		Entity refEntity = field == null ? null : field.getRefEntity();
		JSONArray values = criterion.optJSONArray("values");
		for (int i = 0; refEntity != null && values != null && i < values.length(); i++) {
			Row row = EntityBeanUtil.getRow(refEntity, values.get(i));
			if (row != null) {
				values.put(i, new JSONObject().put("id", row.get(refEntity.getIdColumn())).put("name", EntityBeanUtil.getBean(refEntity, row).opt("name")));
			}
		}
	}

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
