/*
 * Adjusts product records after the shared image transform. Asset builds lose "product_icon", and
 * "software" is dropped unless the product type's internal name is "Software" in any letter case.
 * In service desk builds, "product_primary_icon" is filled from PRIMARY_MEDIAID.
 * getTransformedValue formats the "cost" double through the global number configuration.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.entity.FieldType;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.servicedesk.utils.CommonUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.Map;

import org.json.JSONObject;

public class ProductTransformer extends ImageTransformer {

	public ProductTransformer(Entity entity) {
		super(entity);
	}

	@Override
	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
		super.transformEntityJSON(entityJSON, listInfo, additionalInfo, navInfo);

		if (ServiceDeskUtil.getInstance().isAssetBuild()) {
			entityJSON.remove("product_icon");
		}

		/**
		 * Remove the software attribute if the product is not a software product.
		 */
		if (entityJSON.has("product_type") && (entityJSON.getJSONObject("product_type").get("internal_name") == JSONObject.NULL || !entityJSON.getJSONObject("product_type").getString("internal_name").equalsIgnoreCase("Software"))) {
			entityJSON.remove("software");
		}

		if (ServiceDeskUtil.getInstance().isServiceDeskBuild()) {
			if(additionalInfo != null && additionalInfo.containsKey("PRIMARY_MEDIAID")) {
				// If PRIMARY_MEDIAID is present but null, "product_primary_icon" is still written,
				// as null.
				JSONObject mediaJSON = null;
				Long mediaId = (Long) additionalInfo.get("PRIMARY_MEDIAID");
				if(mediaId != null) {
					mediaJSON = new JSONObject();
					// navInfo is dereferenced here, so this branch needs a navigation context.
					// With a path P and media id 9, the URL becomes "/api/v3" + P + "/images/9".
					String path = SDPAPIUtil.constructPath(new NavigationInfo(navInfo.getParentEntity(), null, navInfo.getRefField(), navInfo.getGrandParentInfo()), entity, null, entityJSON.getId().toString(), "",false);

					String downloadUrl = "/api/v3" + path + "/" + "images" + "/" + mediaId;
					mediaJSON.put("content-url", downloadUrl);
					mediaJSON.put("id", mediaId);
				}
				entityJSON.put("product_primary_icon",mediaJSON);
			}
		}
	}

	@Override
	public Object getTransformedValue(Field field, Object value, ListInfo listInfo) throws Exception {
		String fieldName = field.getName();
		FieldType fieldType = field.getFieldType();
		// Only a DOUBLE field named "cost" is formatted here; a null cost becomes JSON null, and
		// every other field falls through to the parent.
		if (FieldType.DOUBLE == fieldType) {
			if ("cost".equals(fieldName)) {
				return value == null ? JSONObject.NULL : CommonUtil.getDoubleAsStringBasedOnGlobalConfig((Double) value);
			}
		}
		return super.getTransformedValue(field, value, listInfo);
	}
}
