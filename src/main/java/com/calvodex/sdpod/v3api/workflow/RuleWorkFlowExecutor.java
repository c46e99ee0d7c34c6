package com.calvodex.sdpod.v3api.workflow;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.sdpod.v3api.workflow.event.WorkFlowEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the configured rules of a workflow type: those that answer one of the current events and
 * whose criteria the new bean meets. In the authorization stage a rule with "deny" refuses the
 * request with its message; before the write a rule's "set" changes the bean that will be stored;
 * after it, the bean's copy, and the fields it sets are written to the row.
 */
public class RuleWorkFlowExecutor extends WorkFlowExecutor {

	public RuleWorkFlowExecutor(WorkFlowExecutionIO workFlowExecutionIO) {
		super(workFlowExecutionIO);
	}

	@Override
	public void executeAuthorizationFlows() {
		for (JSONObject rule : applicableRules()) {
			if (rule.has("deny")) {
				applied(rule);
				throw new WorkFlowException(new SDPAPIException("workflow.rule.denied", rule.getString("deny"), 4003, null), true);
			}
		}
	}

	@Override
	public void executePreDBFlows() {
		setFields();
	}

	@Override
	public void executePostDBFlows() {
		List<Field> fields = setFields();
		Entity entity = workFlowExecutionIO.bindings.getEntity();
		JSONObject bean = workFlowExecutionIO.bindings.getNewEntityObject();
		Row row = EntityBeanUtil.getRow(entity, bean.get("id"));
		if (row != null && !fields.isEmpty()) {
			fields.forEach(field -> row.set(field.getColumnName(), field.toColumn(bean.get(field.getName()))));
			DataObject stored = new DataObject();
			stored.addRow(row);
			DataAccessUtil.getInstance().update(stored);
		}
	}

	/**
	 * Applies the "set" of each applicable rule to the new bean, on the fields that its entity has
	 * (a base entity's rule may name others); the fields set. A rule counts as applied when it set one.
	 */
	private List<Field> setFields() {
		Entity entity = workFlowExecutionIO.bindings.getEntity();
		JSONObject bean = workFlowExecutionIO.bindings.getNewEntityObject();
		List<Field> fields = new ArrayList<>();
		for (JSONObject rule : applicableRules()) {
			JSONObject set = rule.optJSONObject("set");
			int setBefore = fields.size();
			for (String name : set == null ? List.<String>of() : set.keySet()) {
				Field field = entity.getFieldByName(name);
				if (field == null) {
					continue;
				}
				bean.put(name, field.toBeanValue(field.toColumn(set.get(name))));
				fields.add(field);
			}
			if (fields.size() > setBefore) {
				applied(rule);
			}
		}
		return fields;
	}

	private void applied(JSONObject rule) {
		workFlowExecutionIO.getWorkFlowOperationInfo().ifPresent(info -> info.getAppliedWorkFlowOperations().add(rule.getString("name")));
	}

	private List<JSONObject> applicableRules() {
		List<WorkFlowEvent> events = workFlowExecutionIO.getCurrentWorkFlowEvents().orElse(List.of());
		JSONObject bean = workFlowExecutionIO.bindings.getNewEntityObject();
		List<JSONObject> rules = new ArrayList<>();
		for (Object item : workFlowExecutionIO.workFlowConfig.getRules()) {
			JSONObject rule = (JSONObject) item;
			boolean answers = rule.getJSONArray("events").toList().stream().anyMatch(e -> events.contains(WorkFlowEvent.valueOf(e.toString().toUpperCase())));
			if (answers && meetsCriteria(bean, rule.optJSONArray("criteria", new JSONArray()))) {
				rules.add(rule);
			}
		}
		return rules;
	}

	/** True when each criterion's field holds one of its values; a reference is compared by its id. */
	private static boolean meetsCriteria(JSONObject bean, JSONArray criteria) {
		for (Object item : criteria) {
			JSONObject criterion = (JSONObject) item;
			Object value = bean.opt(criterion.getString("field"));
			value = value instanceof JSONObject ? ((JSONObject) value).opt("id") : value;
			JSONArray values = criterion.has("values") ? criterion.getJSONArray("values") : new JSONArray().put(criterion.opt("value"));
			if (!values.toList().stream().map(String::valueOf).anyMatch(String.valueOf(value == null || value == JSONObject.NULL ? null : value)::equals)) {
				return false;
			}
		}
		return true;
	}
}
