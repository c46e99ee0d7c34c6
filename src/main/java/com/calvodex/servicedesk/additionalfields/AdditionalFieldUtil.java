/*
 * Looks up rows of the UDFField table, either by field id or by owning entity name together with
 * field name, and turns the first matching row into a bean of the udf_field entity;
 * getDynamicField then wraps that bean in a DynamicField for the entity.
 */
package com.calvodex.servicedesk.additionalfields;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.DynamicField;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;

/**
 * Reads the user-defined fields (udf_field rows) of entities.
 */
public class AdditionalFieldUtil {

	public static EntityBeanObject getUdfFieldBean(APIRequest request, Long udfFieldId) throws Exception {
		return udfField(new Criteria(Column.getColumn("UDFField", "FIELDID"), udfFieldId, 0));
	}

	/** The entity's user-defined field of the name, or null. */
	public static DynamicField getDynamicField(Entity entity, String name) {
		EntityBeanObject udfField = udfField(new Criteria(Column.getColumn("UDFField", "OWNERENTITY"), entity.getName(), 0).and(new Criteria(Column.getColumn("UDFField", "NAME"), name, 0)));
		return udfField == null ? null : new DynamicField(entity, name, udfField);
	}

	private static EntityBeanObject udfField(Criteria criteria) {
		// Only the first matching row is used. With no match the result is null, and
		// getDynamicField passes that null on.
		Row row = DataAccessUtil.getInstance().get("UDFField", criteria).getFirstRow("UDFField");
		return row == null ? null : EntityBeanUtil.getBean(Entity.getByName("udf_field"), row);
	}
}
