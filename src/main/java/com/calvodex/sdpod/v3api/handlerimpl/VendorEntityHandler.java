/*
 * Adapts the generic partial-data entity handling for vendors. It narrows the currency choices
 * offered to reference fields, hides some fields from user-defined-field metadata, and hides
 * deleted vendors from listings unless the search mentions deletion. Deletion runs in two steps
 * that share state through transient values on the request. markAsDeleted caches status ids on the
 * first request and sets the po_pr_contract_status flag. handleDelete refuses with error 4001
 * unless that flag reads true, and checks modules before delegating.
 */
package com.calvodex.sdpod.v3api.handlerimpl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.FieldDiff;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.utils.AssetConstants;
import com.calvodex.servicedesk.setup.util.VendorUtil;
import com.calvodex.servicedesk.v3api.utils.AdminAuditHistoryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class VendorEntityHandler extends PartialDataHandler {
	
	public VendorEntityHandler(Entity ent) {
		super(ent);
	}
	
	protected boolean isNewUDFFlow() {
		return true;
	}
	
	@Override
	protected Criteria modifyCriteriaForReferEntityAllowedValues(Criteria baseCrit,Entity referEnt,Long id,Field referringField,Object referEntData,Object currentValueInDB,ArrayList<Join> joins,APIRequest apiRequest) throws Exception 
	{
		Criteria criteria = super.modifyCriteriaForReferEntityAllowedValues(baseCrit, referEnt, id, referringField, referEntData, currentValueInDB, joins, apiRequest);
		
		if(referEnt.getName().equals("currency"))
		{
	        // Adds a criterion on FREQUENTCURRENCY with value true. When the superclass returns no
	        // criteria, this one stands alone rather than being joined with null.
	        Criteria tmpCrit = new Criteria(Column.getColumn("Currency", "FREQUENTCURRENCY"), true, 0);	        
	        criteria = criteria == null ? tmpCrit : criteria.and(tmpCrit);
		}
        
        return criteria;
    }
	
	@Override
	protected boolean includeFieldInMetainfo(Field field, InputData inputData, NavigationInfo parentInfo) 
	{
		// Filtering happens only in the udf_refer_entity_fields context. A null input or any other
		// context falls through to the superclass decision.
		if(inputData!=null && inputData.getContextParam()!=null && inputData.getContextParam().equals("udf_refer_entity_fields"))
		{
			ArrayList unwantedFields = AssetConstants.VENDOR_UDF_UNREQUIRED_FIELDS;			
			
			if(unwantedFields.contains(field.getName()))
			{
				return false;
			}
		}		
		
		return super.includeFieldInMetainfo(field, inputData, parentInfo);
	}
	
	@Override
	protected void markAsDeleted(Entity ent,Long ids[],List<APIRequest> reqList) throws SDPAPIException {
		try
		{
			
		// Status ids are looked up once and cached on the first request
		ArrayList<Long> statusid=(ArrayList) reqList.get(0).getTransientValue("contractStatusId");
		if(statusid==null)
			{
				
			// These PO status ids, with the Expired contract status ids below, are what
			// deleteCriteriaCheck receives.
			Criteria poStatusCri = new Criteria(Column.getColumn("POStatus","STATUSNAME"), new String[]{"Closed","Canceled"},8);
			DataObject poStatusDO = DataAccessUtil.getInstance().get("POStatus",poStatusCri);
			Iterator it=poStatusDO.getRows("POStatus");
			ArrayList<Long> poStatusids=new ArrayList<>();			
			while(it.hasNext())
			{
				Row row = (Row) (it.next());
				poStatusids.add(row.getLong("STATUSID"));
			}
			Criteria contractStatusCri = new Criteria(Column.getColumn("ContractStatus","STATUSNAME"), new String[]{"Expired"},8);
			DataObject contractStatusDO = DataAccessUtil.getInstance().get("ContractStatus",contractStatusCri);
			Iterator it1=contractStatusDO.getRows("ContractStatus");
			ArrayList<Long> contractStatusids=new ArrayList<>();			
			while(it1.hasNext())
			{
				Row row1 = (Row) (it1.next());
				contractStatusids.add(row1.getLong("STATUSID"));
			}
			// Both lists are stored on the first request only. An empty reqList makes get(0)
			// throw, and that ends up wrapped in a RuntimeException.
			reqList.get(0).setTransientValue("contractStatusId",contractStatusids);
			reqList.get(0).setTransientValue("popr_statusids",poStatusids);
			}
		
		// Reset on every call so a value left from an earlier call cannot let handleDelete
		// proceed. It turns true only when deleteCriteriaCheck returns false.
		reqList.get(0).setTransientValue("po_pr_contract_status",false);
		
		if(!VendorUtil.getInstance().deleteCriteriaCheck(ids, (ArrayList)reqList.get(0).getTransientValue("contractStatusId"), (ArrayList)reqList.get(0).getTransientValue("popr_statusids")))
		{
			reqList.get(0).setTransientValue("po_pr_contract_status",true);
			
			// The flag is set before delegating, so anything the superclass runs in this call sees
			// true. When the check returns true, nothing is deleted and no error is raised here.
			super.markAsDeleted(ent, ids,reqList);
		}
		}

		catch(Exception e)
		{
			// Every failure leaves as an unchecked RuntimeException, including an SDPAPIException
			// from the superclass.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void handleDelete(DataObject entityDO, APIRequest apiRequest, EntityBeanObject entityJSON) throws DataAccessException, Exception
	{
			Long id = entityJSON.getId();
	   
			String modules = "";
			// Accepts a Boolean true or the string "true" through String.valueOf. A missing flag
			// or any other value throws here, outside the try, so the exception propagates and no
			// per-id failure message is recorded.
			if (apiRequest.getTransientValue("po_pr_contract_status")==null||!("true".equals(String.valueOf(apiRequest.getTransientValue("po_pr_contract_status")))))			
				throw new SDPAPIException("ae.admin.vendor.delete.failure",4001);

			try
			{
				// A non-empty result becomes the parameter of the failure error and blocks the
				// delete.
				modules = VendorUtil.getInstance().deleteCriteriaModuleCheck(id);
	
			if(!modules.equals("")) 
			{
				throw new SDPAPIException("ae.admin.vendor.delete.failure1",modules,4001,"id");
	      	}
			
			super.handleDelete(entityDO, apiRequest, entityJSON);			
			}
			
			catch(SDPAPIException e)
			{	
				// Module failures and any SDPAPIException from the superclass delete both land
				// here. They are recorded as a failure for this id instead of propagating; other
				// exception types still propagate.
				EntityMessages messages = new EntityMessages();
				messages.setEntityID(id);

				// modules is non-empty only when the failure came from the module check. Only then
				// is an audit entry written, recording the deleted field going from false to true
				// under an edit operation.
				if(!modules.equals(""))
				{
					HashMap<String,Object> paramMap = new HashMap();
					ArrayList<FieldDiff> fieldDiffArrayList = new ArrayList<FieldDiff>();
					paramMap.put("entityId",id);
					paramMap.put("module", "vendor");
					paramMap.put("operation", "edit");
					FieldDiff fieldDiff = new FieldDiff("deleted",Boolean.FALSE, Boolean.TRUE );		//No I18N
					fieldDiffArrayList.add(fieldDiff);
					
					AdminAuditHistoryUtil.getInstance().populateAdminAuditHistory(fieldDiffArrayList,null,paramMap);
				}
				messages.addFailure(e);
				apiRequest.er.addMessages(messages);
			}
	}
	
	@Override
	protected Criteria getFilterCriteria(SelectQuery sq, ListInfo input, NavigationInfo navigationInfo) throws SDPAPIException {
		Criteria cri = super.getFilterCriteria(sq, input, navigationInfo);
		try {
			String criteria = input.getSearchRule() == null ? null : input.getSearchRule().toString();
			// Any occurrence of the substring "deleted" in the search rule text leaves deletion
			// state unfiltered, so the caller's own rule decides.
			if (criteria == null || !criteria.contains("deleted")) {		//No I18N
				// Covers allowed-values lookups from a field that disallows inactive values.
				// filter=inactive yields deleted vendors and any other filter yields non-deleted
				// ones, with the new criterion placed first.
				if (input.getAllowedValuesInfo() != null && input.getAllowedValuesInfo().getReferringField() != null && !input.getAllowedValuesInfo().getReferringField().allowInactiveValue()) {
					if (input.getListInfo().has("filter") && input.getListInfo().getString("filter").equals("inactive")) {
						cri = new Criteria(Column.getColumn("VendorDefinition", "ISDELETED"), true , 0).and(cri);
					}
					else {
						cri = new Criteria(Column.getColumn("VendorDefinition", "ISDELETED"), false , 0).and(cri);
					}
				}
				else {
					// All other listings show only non-deleted vendors, combined with any existing
					// criteria.
					if(cri != null) {
						cri = cri.and(new Criteria(Column.getColumn("VendorDefinition", "ISDELETED"), false , 0));
					}
					else {
						cri = new Criteria(Column.getColumn("VendorDefinition", "ISDELETED"), false , 0);
					}
				}
			}
			return cri; 
		}
		catch (Exception e) {
			// Callers see only the generic code 4004 for any error in this method; the detail goes
			// to the printed stack trace.
			e.printStackTrace();
			throw new SDPAPIException(4004);
		}
	}
}
