/*
 * Reads workflows.json once, when the class loads, and wraps one of its entries per instance: a
 * module's entry from "modules", with a null workflow type, or a workflow type's entry from
 * "types", keyed by module and then type name. The stage lists, timer, rules, executor and holder
 * come from the wrapped entry, while the history class always comes from the module entry. Lookups
 * that find no entry return an empty Optional instead of throwing.
 */
package com.calvodex.sdpod.v3api.workflow.config;

import com.calvodex.sdpod.v3api.workflow.EntityDOHolder;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The workflow configuration (workflows.json) of a module: its authorization, pre-DB and post-DB
 * workflow types, timer and history class; or of one of its workflow types: its executor, holder,
 * apply-for-base flag and rules.
 */
public class WorkFlowConfig {
	/**
	 * Built at class initialization, so a missing or malformed resource makes the class unusable;
	 * the top-level "modules" and "types" objects must exist, because getJSONObject throws when a
	 * key is absent.
	 */
	private static final JSONObject CONFIG = new JSONObject(new JSONTokener(WorkFlowConfig.class.getResourceAsStream("/workflows.json")));
	private final String module;
	private final WorkFlowType workFlowType;
	private final JSONObject definition;

	public enum WorkFlowInvocationType {
		AUTHORIZATION, PRE_DB, POST_DB
	}

	public enum WorkFlowType {
		BUSINESS_RULES, CUSTOM_TRIGGERS, TIMER_RULES
	}

	public enum ActionType {
		TIMER
	}

	private WorkFlowConfig(String module, WorkFlowType workFlowType, JSONObject definition) {
		this.module = module;
		this.workFlowType = workFlowType;
		this.definition = definition;
	}

	private static JSONObject moduleDefinition(String module) {
		return CONFIG.getJSONObject("modules").optJSONObject(module);
	}

	public static Optional<WorkFlowConfig> getEntityDefaultConf(String module) {
		return Optional.ofNullable(moduleDefinition(module)).map(definition -> new WorkFlowConfig(module, null, definition));
	}

	public static Optional<WorkFlowConfig> getWorkflowConf(String module, WorkFlowType workFlowType) {
		JSONObject types = CONFIG.getJSONObject("types").optJSONObject(module);
		// A null workflow type, an unknown module or an unknown type name all give an empty
		// Optional. For example, a module that defines only BUSINESS_RULES gives an empty Optional
		// when asked for TIMER_RULES.
		return Optional.ofNullable(types == null || workFlowType == null ? null : types.optJSONObject(workFlowType.name())).map(definition -> new WorkFlowConfig(module, workFlowType, definition));
	}

	/** The workflow type of a type's configuration; null for a module's. */
	public WorkFlowType getWorkFlowType() {
		return workFlowType;
	}

	private ArrayList<WorkFlowType> types(String stage) {
		ArrayList<WorkFlowType> types = new ArrayList<>();
		// A missing stage array gives an empty list. Each entry must be a string naming a
		// WorkFlowType exactly, or valueOf throws, so a misspelled type fails when the stage is
		// read.
		definition.optJSONArray(stage, new JSONArray()).forEach(type -> types.add(WorkFlowType.valueOf((String) type)));
		return types;
	}

	public List<WorkFlowType> getAuthWorkFlows() {
		return types("auth");
	}

	public ArrayList<WorkFlowType> getPreWorkFlows() {
		return types("pre");
	}

	public List<WorkFlowType> getPostWorkFlows() {
		return types("post");
	}

	public boolean hasTimer() {
		return definition.has("timer");
	}

	public boolean getApplyForBaseEntity() {
		return definition.optBoolean("apply_for_base");
	}

	public JSONArray getRules() {
		return definition.optJSONArray("rules", new JSONArray());
	}

	public Class getWorkFlowExecutorClass() throws ClassNotFoundException {
		return Class.forName(definition.getString("executor"));
	}

	public Class getEntityHolderClass() throws ClassNotFoundException {
		return Class.forName(definition.optString("holder", EntityDOHolder.class.getName()));
	}

	/** The history class of the module; null when it keeps no history. */
	public Class<WorkFlowHistory> getWorkFlowHistoryClass() throws ClassNotFoundException {
		// Read from the module entry rather than from this definition, so a type's configuration
		// returns its module's history class too.
		String history = moduleDefinition(module).optString("history", null);
		return history == null ? null : (Class<WorkFlowHistory>) Class.forName(history);
	}

	public static class ActionConfig {

		public static Optional<ActionConfig> getActionConf(String module, ActionType actionType) {
			JSONObject definition = moduleDefinition(module);
			// The key is the lowercased action name, "timer" for TIMER, which is the same key
			// hasTimer checks; any object found there becomes a TimerActionConfig.
			return Optional.ofNullable(definition == null ? null : definition.optJSONObject(actionType.name().toLowerCase())).map(TimerActionConfig::new);
		}
	}
}
