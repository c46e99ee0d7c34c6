/*
 * Adds a primary image to software records after the shared image transform. In service desk
 * builds, "software_primary_image" is built from MEDIAID as a content URL plus id.
 * getTransformedValue formats the "cost" double through the global number configuration and
 * delegates all other fields.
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

public class SoftwareTransformer extends ImageTransformer{
	public SoftwareTransformer(Entity entity) {
		super(entity);
	}

	@Override
	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
		super.transformEntityJSON(entityJSON, listInfo, additionalInfo, navInfo);
		if (ServiceDeskUtil.getInstance().isServiceDeskBuild()) {
			if(additionalInfo != null && additionalInfo.containsKey("MEDIAID")) {
				// If MEDIAID is present but null, "software_primary_image" is still written, as
				// null.
				JSONObject mediaJSON = null;
				Long mediaId = (Long) additionalInfo.get("MEDIAID");
				if(mediaId != null) {
					mediaJSON = new JSONObject();
					// navInfo must be non-null here. With a constructed path P and media id 9, the
					// URL is "/api/v3" + P + "/images/9".
					String path = SDPAPIUtil.constructPath(new NavigationInfo(navInfo.getParentEntity(), null, navInfo.getRefField(), navInfo.getGrandParentInfo()), entity, null, entityJSON.getId().toString(), "",false);

					String downloadUrl = "/api/v3" + path + "/" + "images" + "/" + mediaId;
					mediaJSON.put("content-url", downloadUrl);
					mediaJSON.put("id", mediaId);
				}
				entityJSON.put("software_primary_image",mediaJSON);
			}
		}
	}

	@Override
	public Object getTransformedValue(Field field, Object value, ListInfo listInfo) throws Exception {
		String fieldName = field.getName();
		FieldType fieldType = field.getFieldType();
		// Only the DOUBLE field "cost" is handled here; null becomes JSON null, and other fields
		// go to the parent transformer.
		if (FieldType.DOUBLE == fieldType) {
			if ("cost".equals(fieldName)) {
				return value == null ? JSONObject.NULL : CommonUtil.getDoubleAsStringBasedOnGlobalConfig((Double) value);
			}
		}
		return super.getTransformedValue(field, value, listInfo);
	}
}
