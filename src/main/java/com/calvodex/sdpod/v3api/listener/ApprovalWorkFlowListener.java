/*
 * Runs the inherited workflow execution, but for post-DB runs with no user bound to the thread it
 * temporarily replaces a system-user action_by on the event's new bean object with an orguser
 * object built from the approver's id, and puts the original action_by back once the workflows
 * finish.
 */
package com.calvodex.sdpod.v3api.listener;

import com.adventnet.servicedesk.utils.ServiceDeskUtil;
import com.calvodex.mdh.MDHThreadLocal;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;

import java.util.List;

public class ApprovalWorkFlowListener extends WorkFlowListener
{

	@Override
	protected void executeWorkFlows(EntityEvent ev, String operation, WorkFlowConfig.WorkFlowInvocationType workflowInvocationType , List<WorkFlowConfig.WorkFlowType> workFlowListToBeExecuted , boolean computeDiff) throws SDPAPIException 
	{
		EntityBeanObject beanObject = ev.new_beanobj , action_by = null;
		boolean isActionByChanged = false;
		try
		{
			// All three conditions must hold; a null bean, a request made under a real user, or
			// any other invocation type leaves action_by untouched.
			if( (beanObject != null) && (MDHThreadLocal.getUserId() == null) && (workflowInvocationType.equals(WorkFlowConfig.WorkFlowInvocationType.POST_DB)))
			{
				//When the system user is the action_by, the approver is used as action_by for workflow execution.
				action_by = beanObject.getEntityBeanObject("action_by");
				EntityBeanObject approver = beanObject.getEntityBeanObject("approver");
				if( (action_by != null) && (approver != null) )
				{
					if( ServiceDeskUtil.getInstance().getSystemUser().equals(action_by.getId()) )
					{
						// The original action_by stays in the local variable so it can be restored
						// after the workflows run.
						beanObject.put("action_by", EntityBeanUtil.getTempObject("orguser", approver.getId()));
						isActionByChanged = true;
					}
				}
			}
		}
		catch(Exception e)
		{
		    // A failure while swapping is printed and swallowed, so workflow execution below still
		    // goes ahead.
		    e.printStackTrace();
		}
		try
		{
			super.executeWorkFlows(ev, operation, workflowInvocationType , workFlowListToBeExecuted, computeDiff);
		}
		finally
		{
			// Restoring inside finally puts the original action_by back even when a workflow
			// throws SDPAPIException.
			if(isActionByChanged)
			{
				beanObject.put("action_by", action_by);
			}
		}
	}
}
