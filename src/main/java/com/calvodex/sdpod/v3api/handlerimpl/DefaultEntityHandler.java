/*
 * Carries out an entity's API operations on its table and writes results or failures into the
 * request's response. process loads the parent bean when the path gives one, then goes to
 * metainfo, allowed values, a single read or listing, delete, or write; an SDPAPIException becomes
 * a response message, and any other exception is printed and reported as code 4000. Writes and
 * deletes run the entity's listeners before and after the database change, and rows become output
 * through render and the entity's transformer. Subclasses change filtering, metainfo fields,
 * allowed values, marking as deleted and final deletion through the protected methods.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.DynamicField;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.listener.EntityEvent;
import com.calvodex.sdpod.v3api.listener.EntityListener;
import com.calvodex.sdpod.v3api.listener.EventType;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.sdpod.v3api.workflow.WorkFlowConstants;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the flows of an entity's requests; subclasses change them through the protected hooks.
 */
public class DefaultEntityHandler {
	/**
	 * Random bytes made once per class load, so image tokens from one server run no longer match
	 * after a restart.
	 */
	private static final byte[] IMAGE_TOKEN_SECRET = new SecureRandom().generateSeed(32);
	protected final Entity entity;

	public DefaultEntityHandler(Entity entity) {
		this.entity = entity;
	}

	public void process(APIRequest request) {
		try {
			NavigationInfo nav = request.navigationInfo;
			// The parent is found through its own handler, under its own grandparent's criteria,
			// so a parent id that is not under that grandparent fails with not_found before any
			// other work.
			if (nav != null && nav.getParentId() != null) {
				Entity parent = nav.getParentEntity();
				nav.setParentBean(EntityBeanUtil.getBean(parent, parent.getHandlerInstance().findRow(nav.getGrandParentInfo(), nav.getParentId())));
				request.authInfo.parentInfo = nav;
			}
			if ("_metainfo".equals(request.convenienceOperationName)) {
				metainfo(request);
			}
			else if ("allowed_values".equals(request.convenienceOperationName)) {
				allowedValues(request);
			}
			else if (request.operation == EntityOperation.GET) {
				if (request.inputData.getCurrentEntityID() == null) {
					SelectQuery query = new SelectQueryImpl(new Table(entity.getTableName()));
					list(request, query, and(getFilterCriteria(query, request.inputData.getListInfo(), nav), parentCriteria(nav)));
				}
				else {
					// A single read also goes through findRow with the parent criteria, so an id
					// under another parent is not found.
					request.er.put(entity.getName(), render(request, List.of(findRow(nav, request.inputData.getCurrentEntityID())), null).get(0));
				}
			}
			else if (request.operation == EntityOperation.DELETE) {
				delete(request);
			}
			else {
				write(request);
			}
		}
		catch (SDPAPIException e) {
			// Failures are recorded as a message with no entity id and do not propagate to the
			// caller.
			answer(request, null, e);
		}
		catch (Exception e) {
			e.printStackTrace();
			answer(request, null, new SDPAPIException(4000));
		}
	}

	/**
	 * Each call adds one message block; a null failure records success for that id.
	 */
	private static void answer(APIRequest request, Long id, SDPAPIException failure) {
		EntityMessages messages = new EntityMessages();
		messages.setEntityID(id);
		if (failure != null) {
			messages.addFailure(failure);
		}
		request.er.addMessages(messages);
	}

	/**
	 * Listeners are made anew from the entity list in their listed order; the first one that
	 * throws stops the rest and the calling flow.
	 */
	private void fire(EntityEvent event, boolean before) throws Exception {
		for (EntityListener listener : entity.getListeners()) {
			if (before) {
				listener.beforeDBEvent(event);
			}
			else {
				listener.afterDBEvent(event);
			}
		}
	}

	private static Criteria and(Criteria a, Criteria b) {
		// Returns b when a is null, so two nulls give null, which means no criteria.
		return a == null ? b : a.and(b);
	}

	private Criteria idCriteria(Object ids) {
		// An array of ids and a single id get different comparison codes, chosen by the argument's
		// type.
		return new Criteria(Column.getColumn(entity.getTableName(), entity.getIdColumn()), ids, ids instanceof Object[] ? 8 : 0);
	}

	private Criteria parentCriteria(NavigationInfo nav) throws SDPAPIException {
		// No parent criteria for top-level requests, for a parent with no id, or for
		// allowed_values navigation, where the parent owns the field rather than containing the
		// rows.
		if (nav == null || nav.getParentId() == null || nav.getRefField() != null) {
			return null;
		}
		String column = entity.getParentColumn(nav.getParentEntity());
		if (column == null) {
			// A path that puts an entity under a parent its definition does not list is rejected
			// with 4007.
			throw new SDPAPIException(4007);
		}
		return new Criteria(Column.getColumn(entity.getTableName(), column), parentLink(nav), 0);
	}

	/** The value of the parent column: the parent's id, or the parent's field that the entity list names. */
	private Object parentLink(NavigationInfo nav) {
		String field = entity.getParentLinkField(nav.getParentEntity());
		// With a link field, the parent bean's value for that field is converted to column form;
		// parentBean must already be set, which process does before it dispatches.
		return field == null ? nav.getParentId() : nav.getParentEntity().getFieldByName(field).toColumn(nav.getParentBean().opt(field));
	}

	Row findRow(NavigationInfo nav, Long id) throws Exception {
		Row row = DataAccessUtil.getInstance().get(entity.getTableName(), and(idCriteria(id), parentCriteria(nav))).getFirstRow(entity.getTableName());
		if (row == null) {
			throw new SDPAPIException("api.entity.not_found", entity.getName(), 4007, "id");
		}
		return row;
	}

	private void list(APIRequest request, SelectQuery query, Criteria criteria) throws Exception {
		ListInfo listInfo = request.inputData.getListInfo();
		query.setCriteria(criteria);
		List<Row> rows = new ArrayList<>();
		// Every matching row is fetched and only the first row_count are rendered: with 150 rows
		// and row_count 100, 100 are rendered and has_more_rows is true.
		DataAccessUtil.getInstance().get(query).getRows(entity.getTableName()).forEachRemaining(rows::add);
		int rowCount = Math.min(listInfo.getRowCount(), rows.size());
		request.er.put(entity.getPlural(), render(request, rows.subList(0, rowCount), listInfo));
		request.er.put("list_info", new JSONObject().put("row_count", rowCount).put("has_more_rows", rowCount < rows.size()));
	}

	private JSONArray render(APIRequest request, List<Row> rows, ListInfo listInfo) throws Exception {
		List<String> columns = new ArrayList<>(List.of(entity.getIdColumn()));
		entity.getFields().forEach(field -> columns.add(field.getColumnName()));
		Map<Long, Object[]> resultObj = new LinkedHashMap<>();
		// Key -1 holds the column names, followed by one entry per row id in row order, for the
		// transformer's initListRendering.
		resultObj.put(-1L, columns.toArray());
		rows.forEach(row -> resultObj.put(row.getLong(entity.getIdColumn()), columns.stream().map(row::get).toArray()));
		EntityTransformer transformer = entity.getTransformer();
		transformer.initListRendering(request, resultObj);
		// Transformers always get a NavigationInfo, with all fields null for top-level requests.
		NavigationInfo nav = request.navigationInfo != null ? request.navigationInfo : new NavigationInfo(null, null, null, null);
		JSONArray beans = new JSONArray();
		for (Row row : rows) {
			EntityBeanObject bean = EntityBeanUtil.getTempObject(entity, row.getLong(entity.getIdColumn()));
			for (Field field : entity.getFields()) {
				// Each own-table field is parsed from its column and then passed through the
				// transformer, so reference ids become beans here.
				bean.put(field.getName(), transformer.getTransformedValue(field, field.fromColumn(row.get(field.getColumnName())), listInfo));
			}
			// Runs after all fields are set, so it sees every value and may change any of them.
			transformer.transformEntityJSON(bean, listInfo, row.getValues(), nav);
			beans.put(bean);
		}
		return beans;
	}

	private void metainfo(APIRequest request) {
		JSONObject fields = new JSONObject();
		for (Field field : entity.getFields()) {
			if (includeFieldInMetainfo(field, request.inputData, request.navigationInfo)) {
				fields.put(field.getName(), new JSONObject().put("type", field.getFieldType()));
			}
		}
		request.er.put("metainfo", new JSONObject().put("fields", fields));
	}

	private void allowedValues(APIRequest request) throws Exception {
		NavigationInfo nav = request.navigationInfo;
		ListInfo listInfo = request.inputData.getListInfo();
		listInfo.setAllowedValuesInfo(new ListInfo.AllowedValuesInfo(nav.getRefField()));
		SelectQuery query = new SelectQueryImpl(new Table(entity.getTableName()));
		Object currentValue = nav.getParentBean() == null ? null : nav.getRefField().toColumn(nav.getParentBean().opt(nav.getRefField().getName()));
		ArrayList<Join> joins = new ArrayList<>();
		// The handler of the entity that owns the field, not the listed entity, may change the
		// criteria and add joins.
		Criteria criteria = nav.getParentEntity().getHandlerInstance().modifyCriteriaForReferEntityAllowedValues(getFilterCriteria(query, listInfo, nav), entity, nav.getParentId(), nav.getRefField(), null, currentValue, joins, request);
		if (nav.getRefField().isDynamicField()) {
			// Dynamic field values are option rows limited to those whose udf_field parent column
			// holds this field's id.
			criteria = and(criteria, new Criteria(Column.getColumn(entity.getTableName(), entity.getParentColumn(Entity.getByName("udf_field"))), ((DynamicField) nav.getRefField()).getId(), 0));
		}
		joins.forEach(query::addJoin);
		list(request, query, criteria);
	}

	private void write(APIRequest request) throws Exception {
		JSONObject input = request.inputData.getData().getJSONObject(entity.getName());
		boolean add = request.operation == EntityOperation.ADD;
		Row row;
		EntityBeanObject oldBean = null, newBean;
		if (add) {
			// A new row gets its id from getNewId and, under a parent, its parent link column,
			// before any input is applied.
			row = new Row(entity.getTableName());
			row.set(entity.getIdColumn(), DataAccessUtil.getInstance().getNewId(entity.getTableName(), entity.getIdColumn()));
			NavigationInfo nav = request.navigationInfo;
			if (nav != null && nav.getParentId() != null) {
				row.set(entity.getParentColumn(nav.getParentEntity()), parentLink(nav));
			}
			newBean = EntityBeanUtil.getTempObject(entity, row.getLong(entity.getIdColumn()));
		}
		else {
			// An update loads the row under the request's parent criteria and clones its bean, so
			// listeners can compare the old and new values.
			row = findRow(request.navigationInfo, request.inputData.getCurrentEntityID());
			oldBean = EntityBeanUtil.getBean(entity, row);
			newBean = oldBean.clone();
		}
		// Input keys that name no field are ignored; each value goes through toColumn and then
		// toBeanValue, so a reference is stored on the bean as a placeholder bean.
		for (String key : input.keySet()) {
			Field field = entity.getFieldByName(key);
			if (field != null) {
				newBean.put(key, field.toBeanValue(field.toColumn(input.get(key))));
			}
		}
		EntityEvent event = new EntityEvent(request, add ? EventType.ADD : EventType.UPDATE, oldBean, newBean);
		// Before-listeners run once the input is merged, and may still change newBean before it is
		// copied into the row.
		fire(event, true);
		for (Field field : entity.getFields()) {
			// Only fields present in newBean are written; on add, a missing field that has a
			// default takes it, while on update a missing field keeps its stored value.
			if (newBean.has(field.getName())) {
				row.set(field.getColumnName(), field.toColumn(newBean.get(field.getName())));
			}
			else if (add && field.getDefault() != null) {
				row.set(field.getColumnName(), field.toColumn(field.getDefault()));
			}
		}
		DataObject dataObject = new DataObject();
		dataObject.addRow(row);
		if (add) {
			DataAccessUtil.getInstance().add(dataObject);
		}
		else {
			DataAccessUtil.getInstance().update(dataObject);
		}
		// After-listeners run only once the add or update has returned without an exception.
		fire(event, false);
		// The answer is read back from the table, so it shows what was stored.
		request.er.put(entity.getName(), render(request, List.of(findRow(request.navigationInfo, newBean.getId())), null).get(0));
	}

	/**
	 * Lets the listeners see each id's delete (for move_to_trash, the bean marked deleted), marks the
	 * ids that none refused deleted, then answers each: moved to trash, or deleted by handleDelete.
	 * Each id keeps its own workflow state from its before-write step to its after-write step.
	 */
	private void delete(APIRequest request) throws Exception {
		// The trash mode is chosen by the convenience operation name, compared ignoring case.
		boolean trash = PreDefaultEntityHandler.DefaultOperations.MOVE_TO_TRASH.toString().equalsIgnoreCase(request.convenienceOperationName);
		Map<Long, Object> events = new LinkedHashMap<>(), workFlowStates = new LinkedHashMap<>();
		for (Long id : request.inputData.getEntityIDs()) {
			request.inputData.setCurrentEntityID(id);
			request.setTransientValue(WorkFlowConstants.WORKFLOW_TRANSIENT_OBJECT, null);
			try {
				EntityBeanObject bean = EntityBeanUtil.getBean(entity, findRow(request.navigationInfo, id));
				// Only beans that have a deleted key are marked; for trash the event carries the
				// bean as its new value and none as old, and for a real delete the reverse.
				if (trash && bean.has("deleted")) {
					bean.put("deleted", true);
				}
				EntityEvent event = new EntityEvent(request, EventType.DELETE, trash ? null : bean, trash ? bean : null);
				fire(event, true);
				events.put(id, event);
				workFlowStates.put(id, request.getTransientValue(WorkFlowConstants.WORKFLOW_TRANSIENT_OBJECT));
			}
			catch (SDPAPIException e) {
				// A failed id keeps its place in order with its exception and is answered in the
				// second pass; any exception other than SDPAPIException ends the whole delete.
				events.put(id, e);
			}
		}
		Long[] ids = events.keySet().stream().filter(id -> events.get(id) instanceof EntityEvent).toArray(Long[]::new);
		if (ids.length > 0) {
			// Runs for trash and real deletes alike; with no deleted field the base version
			// changes nothing.
			markAsDeleted(entity, ids, List.of(request));
		}
		for (Long id : events.keySet()) {
			request.inputData.setCurrentEntityID(id);
			request.setTransientValue(WorkFlowConstants.WORKFLOW_TRANSIENT_OBJECT, workFlowStates.get(id));
			try {
				if (events.get(id) instanceof SDPAPIException) {
					throw (SDPAPIException) events.get(id);
				}
				EntityEvent event = (EntityEvent) events.get(id);
				if (trash) {
					Field deleted = entity.getFieldByName("deleted");
					// After marking, the row is read again, and if its deleted column is not true
					// the id fails with not_trashed; an entity with no deleted field skips this
					// check.
					if (deleted != null && !Boolean.TRUE.equals(deleted.fromColumn(findRow(request.navigationInfo, id).get(deleted.getColumnName())))) {
						throw new SDPAPIException("api.entity.not_trashed", entity.getName(), 4001, "id");
					}
					answer(request, id, null);
				}
				else {
					DataObject rowDO = new DataObject();
					rowDO.addRow(findRow(request.navigationInfo, id));
					// Gets the bean loaded before the listeners ran, and answers the id itself.
					handleDelete(rowDO, request, event.old_ro_beanobj);
				}
				// After-listeners run only for ids that were answered without failure.
				fire(event, false);
			}
			catch (SDPAPIException e) {
				answer(request, id, e);
			}
		}
	}

	/**
	 * Turns list_info search_criteria into criteria: each rule must name a field or id and use the
	 * condition is, or it fails with 4001 naming the field. Rules combine left to right, each
	 * joined to the result so far by or when its logical_operator is or, and by and otherwise.
	 */
	protected Criteria getFilterCriteria(SelectQuery sq, ListInfo input, NavigationInfo navigationInfo) throws SDPAPIException {
		JSONArray rules = input == null ? null : input.getSearchRule();
		Criteria criteria = null;
		for (int i = 0; rules != null && i < rules.length(); i++) {
			JSONObject rule = rules.getJSONObject(i);
			String fieldName = rule.optString("field");
			Field field = entity.getFieldByName(fieldName);
			if ((field == null && !"id".equals(fieldName)) || !"is".equals(rule.optString("condition"))) {
				throw new SDPAPIException("api.search.invalid", fieldName, 4001, fieldName);
			}
			List<Object> values = new ArrayList<>();
			// Example: {"field": "status", "values": [1, 2]} gives one condition on the status
			// column with values 1 and 2; for id, each value is parsed as a Long.
			for (Object value : rule.has("values") ? (JSONArray) JSONObject.wrap(rule.get("values")) : new JSONArray().put(rule.opt("value"))) {
				values.add(field == null ? Long.valueOf(value.toString()) : field.toColumn(value));
			}
			Column column = field == null ? Column.getColumn(entity.getTableName(), entity.getIdColumn()) : Column.getColumn(field.getTableName(), field.getColumnName());
			Criteria condition = new Criteria(column, values, 8);
			// Example: rules A, then B with or, then C with and give (A or B) and C.
			criteria = criteria == null ? condition : "or".equalsIgnoreCase(rule.optString("logical_operator")) ? criteria.or(condition) : criteria.and(condition);
		}
		return criteria;
	}

	protected boolean includeFieldInMetainfo(Field field, InputData inputData, NavigationInfo parentInfo) {
		return true;
	}

	protected Criteria modifyCriteriaForReferEntityAllowedValues(Criteria baseCrit, Entity referEnt, Long id, Field referringField, Object referEntData, Object currentValueInDB, ArrayList<Join> joins, APIRequest apiRequest) throws Exception {
		// Returns the filter unchanged here; an override may also add joins to the list, which the
		// caller adds to the query.
		return baseCrit;
	}

	/**
	 * Loads the given ids' rows through the entity's own id criteria and sets their deleted column
	 * to true in one update.
	 */
	protected void markAsDeleted(Entity ent, Long ids[], List<APIRequest> reqList) throws SDPAPIException {
		Field deleted = ent.getFieldByName("deleted");
		if (deleted == null) {
			return;
		}
		DataObject rows = DataAccessUtil.getInstance().get(ent.getTableName(), ent.getHandlerInstance().idCriteria(ids));
		rows.getRows(ent.getTableName()).forEachRemaining(row -> row.set(deleted.getColumnName(), true));
		DataAccessUtil.getInstance().update(rows);
	}

	/**
	 * Deletes the row by the bean's id and records success for that id; an override must answer
	 * the id itself, since delete does not.
	 */
	protected void handleDelete(DataObject entityDO, APIRequest apiRequest, EntityBeanObject entityJSON) throws DataAccessException, Exception {
		DeleteQuery query = new DeleteQueryImpl(entity.getTableName());
		query.setCriteria(idCriteria(entityJSON.getId()));
		DataAccessUtil.getInstance().delete(query);
		answer(apiRequest, entityJSON.getId(), null);
	}

	protected boolean isNewUDFFlow() {
		return false;
	}

	/** The entity's field of the name; where pick lists are udf_field rows, also those. */
	public Field getField(String name) {
		Field field = entity.getFieldByName(name);
		// Looks in AdditionalFieldUtil only when the name is not a field of the entity list and
		// isNewUDFFlow is true.
		return field == null && isNewUDFFlow() ? AdditionalFieldUtil.getDynamicField(entity, name) : field;
	}

	/**
	 * A token for the images of one entity: an HMAC of the entity, id and user under a secret made
	 * at start, in Base64 (its URL-safe form when asked).
	 */
	public String generateImageToken(String entityName, Long id, APIRequest request, boolean urlEncoded) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(IMAGE_TOKEN_SECRET, "HmacSHA256"));
		// Example: entity request, id 5 and user 12 sign the text request:5:12; a null user is
		// written as null.
		byte[] token = mac.doFinal((entityName + ":" + id + ":" + request.userId).getBytes(StandardCharsets.UTF_8));
		// The URL-safe alphabet uses - and _ in place of + and /, and keeps the = padding.
		return (urlEncoded ? Base64.getUrlEncoder() : Base64.getEncoder()).encodeToString(token);
	}
}
