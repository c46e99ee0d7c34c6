/*
 * Before running the inherited workflows, derives a has_attachments flag from the attachments
 * array on the event's bean object (the new bean, or the old read-only one when there is no new
 * bean), then restores the bean's original has_attachments state afterwards.
 */
package com.calvodex.sdpod.v3api.listener;

import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;

import java.util.List;

public class ExtendedEntityWorkFlowListener extends WorkFlowListener 
{
	@Override
	protected void executeWorkFlows(EntityEvent ev, String operation, WorkFlowConfig.WorkFlowInvocationType workflowInvocationType , List<WorkFlowConfig.WorkFlowType> workFlowListToBeExecuted , boolean computeDiff) throws SDPAPIException 
	{
		EntityBeanObject beanObject = ev.new_beanobj != null ? ev.new_beanobj : ev.old_ro_beanobj;
		Boolean updateValueAs = null ,oldValue =  null;
		Boolean hasKey = beanObject.has("has_attachments");
		// Only entities that define a has_attachments field, on events carrying a non-null
		// attachments array, are touched.
		if(ev.getEntity().getFieldByName("has_attachments") != null && !beanObject.isNull("attachments"))
		{
			oldValue = hasKey && !beanObject.isNull("has_attachments")?  beanObject.getBoolean("has_attachments") : null;
			// Worked cases: old null with [] sets false; old null or false with one attachment
			// sets true; old true with [] sets false; old false with [] and old true with
			// attachments leave updateValueAs null, so nothing is written or restored.
			if(oldValue == null || oldValue == Boolean.FALSE)
			{
				if(beanObject.getJSONArray("attachments").length() > 0)
				{
					updateValueAs  = true ;
				}
				else if(oldValue == null)
				{
					updateValueAs  = false;
				}
			}
			else if(oldValue == Boolean.TRUE )
			{
				if(beanObject.getJSONArray("attachments").length() == 0)
				{
					updateValueAs  = false;
				}
			}
			if(updateValueAs != null)
			{
				beanObject.put("has_attachments", updateValueAs);
			}
		}
		
		
		try 
		{
			super.executeWorkFlows(ev, operation, workflowInvocationType , workFlowListToBeExecuted , computeDiff);
		} 
		finally
		{
			// hasKey decides the restore: a key that existed gets oldValue back, and a key that
			// was absent is removed again.
			if(updateValueAs!=null)
			{
				if(hasKey)
				{
					beanObject.put("has_attachments", oldValue);
				}
				else
				{
					beanObject.remove("has_attachments");
				}
			}
		}
	}
}
