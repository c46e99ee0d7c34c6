/*
 * Turns stored rows into entity beans and lists the differences between two beans. getBean starts
 * from a bean holding only the id, then puts each field's column value as converted by that field.
 */
package com.calvodex.sdpod.v3api.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Builds entity beans from rows and compares them.
 */
public class EntityBeanUtil {

	public static EntityBeanObject getTempObject(Entity entity, Long id) {
		EntityBeanObject bean = entity.newBean();
		bean.put("id", id);
		return bean;
	}

	public static EntityBeanObject getTempObject(String entityName, Long id) {
		return getTempObject(Entity.getByName(entityName), id);
	}

	/** The entity's stored row of the id, or null. */
	public static Row getRow(Entity entity, Object id) {
		return DataAccessUtil.getInstance().get(entity.getTableName(), new Criteria(Column.getColumn(entity.getTableName(), entity.getIdColumn()), id, 0)).getFirstRow(entity.getTableName());
	}

	public static EntityBeanObject getBean(Entity entity, Row row) {
		EntityBeanObject bean = getTempObject(entity, row.getLong(entity.getIdColumn()));
		for (Field field : entity.getFields()) {
			bean.put(field.getName(), field.toBeanValue(row.get(field.getColumnName())));
		}
		return bean;
	}

	public static List<FieldDiff> getDiff(EntityBeanObject oldBean, EntityBeanObject newBean) {
		// Keys are taken from both beans, old ones first, so a field that only one bean has is
		// still compared, and the diffs keep that order.
		Set<String> keys = new LinkedHashSet<>(oldBean.keySet());
		keys.addAll(newBean.keySet());
		List<FieldDiff> diffs = new ArrayList<>();
		for (String key : keys) {
			Object oldValue = oldBean.opt(key), newValue = newBean.opt(key);
			// Each value is wrapped in a one-key object and compared with similar, so nested
			// objects and arrays compare by content. A null on both sides leaves both wrappers
			// empty and gives no diff, while a key present in only one bean gives one.
			if (!new JSONObject().putOpt("v", oldValue).similar(new JSONObject().putOpt("v", newValue))) {
				diffs.add(new FieldDiff(key, oldValue, newValue));
			}
		}
		return diffs;
	}
}
