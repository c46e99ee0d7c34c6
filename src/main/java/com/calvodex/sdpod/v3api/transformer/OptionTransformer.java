/*
 * Shapes picklist option records for API responses and attaches their images. For a list request,
 * initListRendering runs first: it decides whether the referring field's options carry images and,
 * if so, loads their image rows and stores a per-option map under the request transient key
 * "pickListVsImgMap". transformEntityJSON then runs once per option: it drops "id" or "index"
 * where needed, builds "additional_attributes" from the field's attribute config, delegates to
 * ImageTransformer, and finally reads that shared map to set "pictures" and "image_token". The two
 * methods share state only through that transient value.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.DynamicField;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.APIFrameworkUtil;
import com.calvodex.sdpod.v3api.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.servicedesk.additionalfields.AdditionalFieldUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionTransformer extends ImageTransformer {
	public OptionTransformer(Entity entity) {
		super(entity);
	}

	@Override
	public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
		APIRequest apiRequest = APIContext.getAPIRequest();
		// Captured before any key is removed, because "pictures" and "image_token" below are
		// looked up by this id even when "id" is stripped from the output.
		Long pickListId = entityJSON.getId();
		boolean isAllowedValues = listInfo != null && listInfo.getAllowedValuesInfo() != null;
		// The id is hidden only when the option is reached through a dynamic field that has no
		// referenced entity.
		if (navInfo != null && navInfo.getRefField() != null && navInfo.getRefField().isDynamicField() && navInfo.getRefField().getRefEntity() == null) {
			entityJSON.remove("id");
		}

		// "index" stays in the output only for DELETE requests and is removed for every other
		// operation.
		if (apiRequest.operation != EntityOperation.DELETE){
			entityJSON.remove("index");
		}

		if (additionalInfo != null) {
			Entity udfEntity = Entity.getByName("udf_field");
			JSONObject optionsAttributeConfig = null;

			// Config source, in priority order: for an allowed-values listing it comes from the
			// referring dynamic field; otherwise from a udf_field bean taken from the navigation
			// parent, then from the auth parent bean, and lastly from the option's own "field"
			// bean.
			if (isAllowedValues) {
				optionsAttributeConfig = ((DynamicField)listInfo.getAllowedValuesInfo().getReferringField()).getOptionsAdditionalAttributeConfig();
			}
			else {
				EntityBeanObject udfBean;
				if(navInfo != null && udfEntity.equals(navInfo.getParentEntity()) && navInfo.getParentId() != null){
					udfBean = AdditionalFieldUtil.getUdfFieldBean(apiRequest, navInfo.getParentId());
				}
				else if(apiRequest.authInfo !=null && apiRequest.authInfo.parentInfo !=null && udfEntity.equals(apiRequest.authInfo.parentInfo.getParentEntity()) && apiRequest.authInfo.parentInfo.getParentBean()!=null){
					udfBean = apiRequest.authInfo.parentInfo.getParentBean();
				}
				else{
					udfBean = entityJSON.getEntityBeanObject("field");
				}
				optionsAttributeConfig = udfBean.optJSONObject("options_additional_attribute_config");
			}


			// With no config the option gets no "additional_attributes" key at all.
			if (optionsAttributeConfig != null) {
				JSONObject jsonObject = new JSONObject();
				// Each config key is an output attribute whose "column_name" selects a value from
				// additionalInfo, and a missing or null value becomes JSON null. For example,
				// config {"color":{"column_name":"COL1"}} with additionalInfo {COL1:"red"} yields
				// {"color":"red"}.
				for (Iterator<String> iterator = optionsAttributeConfig.keys(); iterator.hasNext(); ) {
					String attribute = iterator.next();
					JSONObject attributeConfig = optionsAttributeConfig.getJSONObject(attribute);
					String attributeColumn = attributeConfig.getString("column_name");
					jsonObject.put(attribute, additionalInfo.get(attributeColumn)!=null ? additionalInfo.get(attributeColumn) : JSONObject.NULL);
				}
				entityJSON.put("additional_attributes", jsonObject);
			}
		}

		super.transformEntityJSON(entityJSON, listInfo, additionalInfo, navInfo);

		// The map exists only when initListRendering found images for this request; without it,
		// neither "pictures" nor "image_token" is written.
		Map<Long,JSONArray> pickListVsImgMap = apiRequest.getTransientValue("pickListVsImgMap") != null ? (Map) apiRequest.getTransientValue("pickListVsImgMap") : null;
		if(pickListVsImgMap != null) {
			// Options that have no image rows still get an empty array.
			entityJSON.put("pictures", pickListVsImgMap.getOrDefault(pickListId,new JSONArray()));

			// A token is generated only outside allowed-values listings and only when at least one
			// picture is present.
			if (!isAllowedValues && !entityJSON.isNull("pictures") && !entityJSON.getJSONArray("pictures").isEmpty()) {
				entityJSON.put("image_token", this.entity.getHandlerInstance().generateImageToken(this.entity.getName(), entityJSON.getId(), apiRequest, false));
			}
		}

	}

	/**
	 * Builds the option-to-images map before rows are transformed; it leaves nothing in the
	 * request when the options carry no images or resultObj holds one entry or fewer.
	 */
	@Override
	public void initListRendering(APIRequest apiRequest, Map<Long, Object[]> resultObj) throws Exception {

		boolean optionHasImages = false;

		// Whether options carry images is read from the referring dynamic field for both
		// allowed-values operations, and from the parent udf bean's "options_has_image" flag for
		// plain navigation. Any other request leaves the flag false.
		if("allowed_values".equals(apiRequest.convenienceOperationName) && apiRequest.navigationInfo != null){
			optionHasImages = ((DynamicField)apiRequest.navigationInfo.getRefField()).isOptionContainsImage();
		}
		else if("allowed_values_for_fields".equals(apiRequest.convenienceOperationName)){
			Field field = apiRequest.inputData.getListInfo().getAllowedValuesInfo().getReferringField();
			optionHasImages = ((DynamicField) field).isOptionContainsImage();
		}
		else if (apiRequest.navigationInfo != null) {
			EntityBeanObject udfBean;
			if(apiRequest.authInfo !=null && apiRequest.authInfo.parentInfo !=null && apiRequest.authInfo.parentInfo.getParentBean() !=null){
				udfBean = apiRequest.authInfo.parentInfo.getParentBean();
			}
			else {
				udfBean = EntityBeanUtil.getTempObject(apiRequest.navigationInfo.getParentEntity(), apiRequest.navigationInfo.getParentId());
			}
			optionHasImages =udfBean.optBoolean("options_has_image");
		}

		if(optionHasImages && resultObj.size()>1) {
			ListInfo listInfo = apiRequest.inputData.getListInfo();
			String imagesTable = this.entity.getFieldByName("pictures").getTableName();
			// Reads MEDIAID, PickListID and PRIMARY from the images table joined to MediaDetails,
			// filtered on MediaDetails.ISDELETED and on the result ids matched against PickListID.
			SelectQuery selectQuery = new SelectQueryImpl(new Table("MediaDetails"));
			selectQuery.addSelectColumn(Column.getColumn("MediaDetails", "MEDIAID"));
			selectQuery.addJoin(new Join("MediaDetails", imagesTable, new String[]{"MEDIAID"},
					new String[]{"MEDIAID"}, 1));
			selectQuery.addSelectColumn(Column.getColumn(imagesTable, "MEDIAID"));
			selectQuery.addSelectColumn(Column.getColumn(imagesTable, "PickListID"));
			selectQuery.addSelectColumn(Column.getColumn(imagesTable, "PRIMARY"));
			Criteria criteria = new Criteria(Column.getColumn("MediaDetails", "ISDELETED"), false, 0);
			criteria = criteria.and(new Criteria(Column.getColumn(imagesTable, "PickListID"), resultObj.keySet().toArray(), 8));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = DataAccessUtil.getInstance().get(selectQuery);
			Iterator<Row> iterator = dataObject.getRows(imagesTable);

			Map<Long, JSONArray> pickListVsImgMap = new HashMap<>();


			while (iterator.hasNext()) {
				Row row = iterator.next();
				Long pickListId = row.getLong("PickListID");
				Long imageId = row.getLong("MEDIAID");
				boolean primary = row.getBoolean("PRIMARY");
				JSONArray jsonArray;
				// Rows for the same option append to one array, so an option's pictures follow the
				// row order returned by the query.
				if (pickListVsImgMap.containsKey(pickListId)) {
					jsonArray = pickListVsImgMap.get(pickListId);
				} else {
					jsonArray = new JSONArray();
				}

				// The base path depends only on the request, not the row; per row only the option
				// id and image id differ.
				String imgPath = "/api/v3";
				String convenienceOperationName =apiRequest.convenienceOperationName;
				if("allowed_values_for_fields".equals(convenienceOperationName)) {
					imgPath += APIFrameworkUtil.getPath(new NavigationInfo(apiRequest.entity, null, listInfo.getAllowedValuesInfo().getReferringField(), apiRequest.navigationInfo), apiRequest.entity, null, null);
				}
				else if("allowed_values".equals(convenienceOperationName)) {
					NavigationInfo navigationInfo = apiRequest.navigationInfo;
					imgPath += APIFrameworkUtil.getPath(new NavigationInfo(navigationInfo.getParentEntity(),null,navigationInfo.getRefField(),navigationInfo.getGrandParentInfo()), apiRequest.entity, null, null);
				}
				else {
					imgPath += apiRequest.reqPath;
				}

				// The slash is added only when isSlashNeeded asks for it. For example, a base of
				// "/api/v3/options" with option 7 and image 12 gives
				// "/api/v3/options/7/images/12".
				imgPath += (isSlashNeeded(imgPath) ? "/" : "")+ pickListId;

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("id",imageId);
				jsonObject.put("content-url",imgPath+"/images/"+imageId);
				jsonObject.put("primary",primary);

				jsonArray.put(jsonObject);
				pickListVsImgMap.put(pickListId, jsonArray);

			}

			// Read back by transformEntityJSON for each option of this same request.
			apiRequest.setTransientValue("pickListVsImgMap",pickListVsImgMap);
		}

	}
}
