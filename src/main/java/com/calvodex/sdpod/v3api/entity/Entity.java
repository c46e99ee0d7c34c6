/*
 * Loads every entity definition from entities.json once, when the class initializes, into a static
 * registry kept in file order. Each entity builds its Field objects from its fields section and
 * answers questions about its table, id column, parents and base entity from its definition.
 * Handler, transformer, listener and bean objects are named by class in the definition and made
 * anew by reflection on each call; the default classes are used when none is named.
 */
package com.calvodex.sdpod.v3api.entity;

import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.handlerimpl.DefaultEntityHandler;
import com.calvodex.sdpod.v3api.listener.EntityListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An entity of the API as the entity list resource (entities.json) defines it.
 */
public class Entity {
	/**
	 * Kept in file order, so when two entities share a plural, getByPlural returns the one that
	 * comes first in the file.
	 */
	private static final Map<String, Entity> ENTITIES = new LinkedHashMap<>();
	private final String name;
	private final JSONObject definition;
	private final Map<String, Field> fields = new LinkedHashMap<>();

	static {
		// Malformed JSON throws here, which fails class initialization and so every later use of
		// Entity.
		JSONObject entities = new JSONObject(new JSONTokener(Entity.class.getResourceAsStream("/entities.json")));
		entities.keySet().forEach(name -> ENTITIES.put(name, new Entity(name, entities.getJSONObject(name))));
	}

	private Entity(String name, JSONObject definition) {
		this.name = name;
		this.definition = definition;
		JSONObject fieldDefs = definition.getJSONObject("fields");
		fieldDefs.keySet().forEach(field -> fields.put(field, new Field(this, field, fieldDefs.getJSONObject(field))));
	}

	public static Entity getByName(String name) {
		return ENTITIES.get(name);
	}

	public static Entity getByPlural(String plural) {
		// A linear scan over all entities; null when no plural matches.
		return ENTITIES.values().stream().filter(e -> e.getPlural().equals(plural)).findFirst().orElse(null);
	}

	public String getName() {
		return name;
	}

	public String getPlural() {
		return definition.getString("plural");
	}

	public String getTableName() {
		return definition.getString("table");
	}

	public String getIdColumn() {
		return definition.getString("id");
	}

	public String getGroup() {
		return definition.optString("group", null);
	}

	/** The entity this one extends, or null. */
	public Entity getBaseEntity() {
		return definition.has("base") ? getByName(definition.getString("base")) : null;
	}

	public Field getFieldByName(String fieldName) {
		return fields.get(fieldName);
	}

	/** The fields stored in the entity's own table. */
	public List<Field> getFields() {
		// Fields whose definition names another table stay in the map for lookup by name but are
		// left out here, so rendering, metainfo and row writes skip them.
		return fields.values().stream().filter(field -> field.getTableName().equals(getTableName())).collect(Collectors.toList());
	}

	/**
	 * The column of this entity's rows that links them to the parent, or null when it is no parent.
	 * The entity list names it, or [column, parent field] where the column holds that field's value
	 * rather than the parent's id.
	 */
	public String getParentColumn(Entity parent) {
		Object link = definition.optJSONObject("parents", new JSONObject()).opt(parent.getName());
		// Example: parents {"request": "REQUESTID"} gives REQUESTID; {"request": ["REQ_NO",
		// "display_id"]} gives REQ_NO, with display_id as the link field.
		return link instanceof JSONArray ? ((JSONArray) link).getString(0) : (String) link;
	}

	public String getParentLinkField(Entity parent) {
		Object link = definition.optJSONObject("parents", new JSONObject()).opt(parent.getName());
		// Null for a plain column name, which means the column holds the parent's id.
		return link instanceof JSONArray ? ((JSONArray) link).getString(1) : null;
	}

	public DefaultEntityHandler getHandlerInstance() {
		// A new handler on each call; a handler class needs a public constructor that takes the
		// Entity.
		return (DefaultEntityHandler) newInstance(definition.optString("handler", DefaultEntityHandler.class.getName()), true);
	}

	public EntityTransformer getTransformer() {
		return (EntityTransformer) newInstance(definition.optString("transformer", EntityTransformer.class.getName()), true);
	}

	public List<EntityListener> getListeners() {
		List<EntityListener> listeners = new ArrayList<>();
		// Listener classes need a public no-argument constructor, and the array order is the order
		// in which they are called.
		definition.optJSONArray("listeners", new JSONArray()).forEach(c -> listeners.add((EntityListener) newInstance((String) c, false)));
		return listeners;
	}

	public EntityBeanObject newBean() {
		return (EntityBeanObject) newInstance(definition.optString("bean", EntityBeanObject.class.getName()), false);
	}

	/**
	 * Reflection failures, including a missing class or constructor, become IllegalStateException.
	 */
	private Object newInstance(String className, boolean withEntity) {
		try {
			Class<?> type = Class.forName(className);
			return withEntity ? type.getConstructor(Entity.class).newInstance(this) : type.getConstructor().newInstance();
		}
		catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
