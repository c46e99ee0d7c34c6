/*
 * Runs an entity's configured workflows around its database write: authorization and pre-DB stages
 * before the write, and a post-DB stage after it. For each stage, the module's default config
 * gives an ordered list of workflow types. Each type is run through a reflectively built executor,
 * and it is run again for the base entity when its config asks for that. State shared across
 * stages and types lives in the request's WorkFlowTransientObject: the cached bindings, the
 * current operation info, the history object and the bean-filled flag. The two entry points reset
 * parts of this state at their start and end. Errors are logged and swallowed, except an
 * SDPAPIException, whether thrown directly or carried inside a WorkFlowException, which propagates
 * to the caller.
 */
package com.calvodex.sdpod.v3api.listener;

import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.SDPAPIException;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handlerimpl.PreDefaultEntityHandler;
import com.calvodex.sdpod.v3api.utils.EntityBeanUtil;
import com.calvodex.sdpod.v3api.workflow.EntityDOHolder;
import com.calvodex.sdpod.v3api.workflow.WorkFlowException;
import com.calvodex.sdpod.v3api.workflow.WorkFlowExecutionIO;
import com.calvodex.sdpod.v3api.workflow.WorkFlowExecutor;
import com.calvodex.sdpod.v3api.workflow.WorkFlowOperationInfo;
import com.calvodex.sdpod.v3api.workflow.WorkFlowTransientObject;
import com.calvodex.sdpod.v3api.workflow.config.TimerActionConfig;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig.WorkFlowInvocationType;
import com.calvodex.sdpod.v3api.workflow.config.WorkFlowConfig.WorkFlowType;
import com.calvodex.sdpod.v3api.workflow.event.EntityInternalEvent;
import com.calvodex.sdpod.v3api.workflow.event.WorkFlowEvent;
import com.calvodex.sdpod.v3api.workflow.event.WorkFlowEventFactory;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowHistory;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowRuleUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.json.JSONObject;

public class WorkFlowListener implements EntityListener{
	
	@Override
	public final void beforeDBEvent(EntityEvent event) throws Exception
	{
		// Clearing these first means getBindings and getWorkFlowExecutionIO build fresh bindings
		// and operation info for this event, instead of reusing values cached on the same request
		// by an earlier event.
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).entityDOHolder = null;
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).currentWorkFlowOperationInfo = null;
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).workFlowHistory = Optional.empty();
		
		procedurePriorToAuthorizationFlows(event);
		executeAuthorizationWorkFlows(event);
		procedureBetweenAuthAndPreDBFlows(event);
		executePreDBWorkFlows(event);
		procedureTrailingToPreDBFlows(event);
		
		// Only the bindings and the bean-filled flag are dropped here. The operation info and the
		// history object are kept for afterDBEvent, where procedurePriorToPostDBFlows checks
		// whether history is present and getWorkFlowExecutionIO reuses the operation info.
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).entityDOHolder = null;
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).isEntityBeanFilled = Optional.empty();
	}

	/**
	 * Authorization stage. It runs the module's auth workflow list with no timer rules and without
	 * recording bean diffs. If the module has no default config, nothing runs.
	 */
	protected void executeAuthorizationWorkFlows(EntityEvent event) throws SDPAPIException
	{
		try
		{
			String module = WorkFlowRuleUtil.getWorkFlowModule(event.getEntity());
			Optional<WorkFlowConfig> entityConfig = WorkFlowConfig.getEntityDefaultConf(module);
			if(entityConfig.isPresent())
			{
				executeWorkFlows(event, module, WorkFlowInvocationType.AUTHORIZATION, entityConfig.get().getAuthWorkFlows(), false);
			}
		}
		catch (SDPAPIException sdpAPIException)
		{
			throw sdpAPIException;
		}
		catch(WorkFlowException wfe)
		{
			// An SDPAPIException wrapped in a WorkFlowException is unwrapped and rethrown, so it
			// aborts the request as if thrown directly. Any other workflow failure is only logged,
			// and the stage ends quietly.
			if(wfe.hasExceptionToBeThrown() && wfe.getException().get() instanceof SDPAPIException)
			{
				throw (SDPAPIException)wfe.getException().get();
			}
			WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing authorization workflows");
			wfe.getException().ifPresent(e -> {
				e.printStackTrace();
			});
			wfe.printStackTrace();
		}
		catch(Exception e)
		{
			WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing authorization workflows");
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Pre-DB stage. It is the only top-level stage that passes true for computeEntityDiff, so each
	 * workflow's changes to the new bean are recorded in the operation info.
	 */
	protected void executePreDBWorkFlows(EntityEvent event) throws SDPAPIException
	{
		try
		{
			String module = WorkFlowRuleUtil.getWorkFlowModule(event.getEntity());
			Optional<WorkFlowConfig> entityConfig = WorkFlowConfig.getEntityDefaultConf(module);
			if(entityConfig.isPresent())
			{
				// Timer-stage rules run before the configured pre-DB list. They share the same
				// transient object, so both see the same cached bindings.
				if(entityConfig.get().hasTimer())
				{
					executeTimerStageRules(entityConfig.get(), event, module, WorkFlowInvocationType.PRE_DB, true);
				}
				executeWorkFlows(event, module, WorkFlowInvocationType.PRE_DB, entityConfig.get().getPreWorkFlows(), true);
			}
		}
		catch (SDPAPIException sdpAPIException)
		{
			throw sdpAPIException;
		}
		catch(WorkFlowException wfe)
		{
			if(wfe.hasExceptionToBeThrown() && wfe.getException().get() instanceof SDPAPIException)
			{
				throw (SDPAPIException)wfe.getException().get();
			}
			WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing Pre DB workflows");
			wfe.getException().ifPresent(e -> {
				e.printStackTrace();
			});
			wfe.printStackTrace();
		}
		catch(Exception e)
		{
			WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing Pre DB workflows");
			e.printStackTrace();
		}
		
	}
	

	
	
	@Override
	public final void afterDBEvent(EntityEvent event) throws Exception
	{
		// Mirrors beforeDBEvent for the post-write side. After the trailing hook, it clears every
		// field the earlier stages cached on the transient object.
		procedurePriorToPostDBFlows(event);
		executePostDBWorkFlows(event);
		procedureTrailingToPostDBFlows(event);
		
		// Only for a bulk ADD is the value stored under this key on the request set to null. For
		// other operations the object stays and only has its fields cleared below.
		if(event.request.isBulkOperation()  && event.request.operation == EntityOperation.ADD)
		{
			event.request.setTransientValue("WORKFLOW_TRANSIENT_OBJECT", null);
		}
		
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).entityDOHolder = null;
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).currentWorkFlowOperationInfo = null;
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).workFlowHistory = Optional.empty();
		WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request).isEntityBeanFilled = Optional.empty();

	}
	
	/**
	 * Post-DB stage. It works like pre-DB but without diffs. It also runs the request's
	 * postExecuteActions, even when the module has no workflow config.
	 */
	protected void executePostDBWorkFlows(EntityEvent event) throws Exception
	{
		try
		{
			String module = WorkFlowRuleUtil.getWorkFlowModule(event.getEntity());
			Optional<WorkFlowConfig> entityConfig = WorkFlowConfig.getEntityDefaultConf(module);
			if(entityConfig.isPresent())
			{
				if(entityConfig.get().hasTimer())
				{
					executeTimerStageRules(entityConfig.get(), event, module, WorkFlowInvocationType.POST_DB, false);
				}
				executeWorkFlows(event, module, WorkFlowInvocationType.POST_DB, entityConfig.get().getPostWorkFlows(), false);
			}
			// These actions sit inside the same try block. If one throws a non-API exception, the
			// remaining actions are skipped and the failure is only logged.
			event.request.postExecuteActions.forEach(flow -> {
				flow.executePostActions(event);
			});
			
		}
		catch(SDPAPIException sdpAPIException)
		{
			throw sdpAPIException;
		}
		catch(WorkFlowException wfe)
		{
			if(wfe.hasExceptionToBeThrown() && wfe.getException().get() instanceof SDPAPIException)
			{
				throw (SDPAPIException)wfe.getException().get();
			}
			WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing Post DB workflows");
			wfe.getException().ifPresent(e -> {
				e.printStackTrace();
			});
			wfe.printStackTrace();
		}
		catch(Exception e)
		{
			WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing Post DB workflows");
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Runs each listed workflow type in order, each inside its own try block. A failing type is
	 * logged and the loop moves on to the next one, but an SDPAPIException, direct or unwrapped,
	 * stops the loop and propagates.
	 */
	protected void executeWorkFlows(EntityEvent event, String module, WorkFlowInvocationType flowType
			, List<WorkFlowConfig.WorkFlowType> workFlowListToBeExecuted, boolean computeEntityDiff) throws SDPAPIException
	{
		WorkFlowTransientObject workFlowTransObj = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request);
		for(WorkFlowConfig.WorkFlowType workFlowType : workFlowListToBeExecuted)
		{
			WorkFlowRuleUtil.logInfoMessage(this, "WorkFlow Logs - Current WorkFlowType - "+workFlowType);		
			try
			{
				executeWorkFlow(event, module, workFlowType,flowType , workFlowTransObj, computeEntityDiff);
				// The config is looked up again here. When it is missing or applyForBaseEntity is
				// false, only the module itself is run.
				Optional<WorkFlowConfig> entityWorkFlowConfigOpt = WorkFlowConfig.getWorkflowConf(module,workFlowType);
				if(entityWorkFlowConfigOpt.isPresent() && entityWorkFlowConfigOpt.get().getApplyForBaseEntity())
				{
					// The same type is run under the base entity's module name with the same
					// transient object, so both runs share the cached bindings and the operation
					// info.
					executeWorkFlow(event, WorkFlowRuleUtil.getBaseWorkFlowEntityName(module), workFlowType,flowType, workFlowTransObj, computeEntityDiff);
				}
			}
			catch (SDPAPIException sdpAPIException)
			{
				throw sdpAPIException;
			}
			catch(WorkFlowException wfe)
			{
				if(wfe.hasExceptionToBeThrown() && wfe.getException().get() instanceof SDPAPIException)
				{
					throw (SDPAPIException)wfe.getException().get();
				}
				WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing "+workFlowType+" workflow.");
				wfe.getException().ifPresent(e -> {
					e.printStackTrace();
				});
			}
			catch(Exception e)
			{
				WorkFlowRuleUtil.logSevereMessage(this, "Exception occured while executing "+workFlowType.toString()+" workflow.");
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Returns without doing anything when the module has no config for this type, when the type is
	 * flagged to be skipped, or when no workflow events apply. In each of those cases the
	 * operation info and history are left untouched.
	 */
	protected void executeWorkFlow(EntityEvent event, String module, WorkFlowConfig.WorkFlowType workFlowType, WorkFlowInvocationType flowType, WorkFlowTransientObject workFlowTransObj, boolean computeEntityDiff) throws Exception
	{		
		Optional<WorkFlowConfig> entityWorkFlowConfigOpt = WorkFlowConfig.getWorkflowConf(module,workFlowType);
		if(entityWorkFlowConfigOpt.isPresent()==false)
		{
			return;
		}
		
		WorkFlowConfig entityWorkFlowConfig = entityWorkFlowConfigOpt.get();
		
		WorkFlowRuleUtil.logFineMessage(this, "WorkFlow logs - Checking if Current WorkFlow can be executed or not");
		if(canExecuteWorkFlow(workFlowType,flowType,event,entityWorkFlowConfig)==false)
		{
			return;
		}
		
		WorkFlowExecutionIO workFlowExecutionIO = getWorkFlowExecutionIO(workFlowType, module, flowType, event, entityWorkFlowConfig);
		
		if(null!=workFlowExecutionIO)
		{
			// The snapshot is taken before the executor runs. It is later compared with the bound
			// bean to find what this workflow type changed.
			EntityBeanObject clonedBean = computeEntityDiff ? ((EntityBeanObject) workFlowExecutionIO.bindings.getNewEntityObject()).clone() : null;
			
			Class workFlowExecutorClass = entityWorkFlowConfig.getWorkFlowExecutorClass();
			// The executor class must have a public constructor taking a WorkFlowExecutionIO. If
			// it does not, the reflective call throws, and executeWorkFlows logs the failure and
			// skips this type.
			WorkFlowExecutor workFlowExecutor = (WorkFlowExecutor)workFlowExecutorClass.getConstructor(WorkFlowExecutionIO.class).newInstance(workFlowExecutionIO);
			workFlowExecutor = modifyWorkFlowExecutor(workFlowExecutor, workFlowExecutionIO);		
			WorkFlowRuleUtil.logInfoMessage(this, "Workflow logs - Flow Type - "+flowType);
			
			switch (flowType) 
			{
			case AUTHORIZATION:
				workFlowExecutor.executeAuthorizationFlows();
				break;
			case PRE_DB:
				workFlowExecutor.executePreDBFlows();
				break;
			case POST_DB:
				workFlowExecutor.executePostDBFlows();
				break;
			}
			
			// get() relies on getWorkFlowExecutionIO having set the operation info before it
			// returned the IO.
			WorkFlowOperationInfo operationInfo = workFlowExecutionIO.getWorkFlowOperationInfo().get();
			workFlowTransObj.currentWorkFlowOperationInfo = operationInfo;
			if(computeEntityDiff)
			{
				if(clonedBean != null)
				{
					EntityBeanObject modifiedBean = (EntityBeanObject) workFlowExecutionIO.bindings.getNewEntityObject();
					// Diffs are stored per workflow type. For example, a pre-DB type that changes
					// one field adds just that field's old and new values under its own type.
					operationInfo.addDifferingValuesForAppliedWorkFlow(workFlowType, EntityBeanUtil.getDiff(clonedBean, modifiedBean));
				}
			}
			
			handleWorkFlowSpecificProcess(event, flowType, workFlowType, workFlowExecutionIO,entityWorkFlowConfig);
		}
	}
	
	/**
	 * Returns null when the event factory yields no events, and executeWorkFlow treats that as
	 * nothing to run. The bindings are still built and cached even then.
	 */
	protected WorkFlowExecutionIO getWorkFlowExecutionIO(WorkFlowType workFlowType, String module,WorkFlowInvocationType flowType, EntityEvent event, WorkFlowConfig entityWorkFlowConfig) throws Exception
	{
		WorkFlowTransientObject workFlowTransObj = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request);
		EntityDOHolder bindings = getBindings(event, entityWorkFlowConfig, flowType);
		Optional<List<WorkFlowEvent>> workflowEvents  = getWorkFlowEvents(workFlowType, module, flowType, event, bindings, entityWorkFlowConfig, workFlowTransObj.entityInternalEvent );
		if(workflowEvents.isPresent()== false)
		{
			return null;
		}		
		// The operation info is created once and then reused by every later workflow type in the
		// request, so they all record into the same object. Its id is taken from the bound new
		// bean.
		WorkFlowOperationInfo workFlowOperationInfo = workFlowTransObj.currentWorkFlowOperationInfo;
		if( workFlowOperationInfo == null)
		{
			workFlowOperationInfo = new WorkFlowOperationInfo(((EntityBeanObject) bindings.getNewEntityObject()).getId(), module
					, event.request.operation, workFlowTransObj.entityInternalEvent, workFlowTransObj.workFlowOperationInfoChain);			
			if(event.request.convenienceOperationName != null)
			{
				workFlowOperationInfo.setAPIConvenienceOperation(event.request.convenienceOperationName, event.request.convenienceOperationParam);
			}
		}
		workFlowTransObj.currentWorkFlowOperationInfo = workFlowOperationInfo;
		
		WorkFlowExecutionIO workFlowExecutionIO = new WorkFlowExecutionIO(event, module, flowType, bindings,workFlowType,entityWorkFlowConfig);
		workFlowExecutionIO.setCurrentWorkFlowEvents(workflowEvents);
		workFlowExecutionIO.setWorkFlowOperationInfo(workFlowOperationInfo);
		workFlowExecutionIO.setWorkFlowHistory(getWorkFlowHistoryObject(workFlowType,flowType,event,entityWorkFlowConfig));
		// History persistence is switched on for every post-DB run, and also for a move-to-trash
		// operation in any stage. Pre-DB and authorization runs otherwise leave it off.
		workFlowExecutionIO.persistHistory = (flowType == WorkFlowInvocationType.POST_DB || PreDefaultEntityHandler.DefaultOperations.MOVE_TO_TRASH.toString().equalsIgnoreCase(event.request.convenienceOperationName));
		return workFlowExecutionIO;
	}
	
	
	/**
	 * The bindings are built once and cached on the transient object, so the first caller's
	 * flowType decides the cloning for every later workflow in the same stage. At least one of the
	 * event's new or old beans must be non-null.
	 */
	protected EntityDOHolder getBindings(EntityEvent event, WorkFlowConfig entityConfig,WorkFlowInvocationType flowType ) throws Exception
	{
		WorkFlowTransientObject workFlowTransObj = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request);
		EntityDOHolder bindings = workFlowTransObj.entityDOHolder;

		if(bindings == null)
		{
			// In POST_DB a clone of the event's new bean is bound in place of the event's own
			// object. Earlier stages bind the event's object itself.
			EntityBeanObject newBean = flowType == WorkFlowInvocationType.POST_DB &&  event.new_beanobj!= null ? event.new_beanobj.clone() : event.new_beanobj; 
			
			EntityBeanObject oldBean = event.old_ro_beanobj;
			
			// When no new bean is given, the new side starts as a clone of the old bean, so
			// workflows still have a new entity object to read.
			if(newBean == null)
			{
				newBean = event.old_ro_beanobj.clone();
			}
			
			// For a move-to-trash delete with no old bean, the old side becomes a clone of the new
			// bean, so both sides start out equal.
			if(oldBean == null && event.request.operation == EntityOperation.DELETE && PreDefaultEntityHandler.DefaultOperations.MOVE_TO_TRASH.toString().equalsIgnoreCase(event.request.convenienceOperationName))
			{
				oldBean = newBean.clone();
			}
		
			modifyBeanforWF(oldBean,newBean,flowType,event);
		
			// The holder class must have a constructor taking (Entity, JSONObject, JSONObject). It
			// receives the entity, then the old bean, then the new bean.
			bindings = (EntityDOHolder) entityConfig.getEntityHolderClass().getConstructor(Entity.class,JSONObject.class , JSONObject.class).newInstance(event.getEntity(),oldBean,newBean);
			workFlowTransObj.entityDOHolder = bindings;
		}
		return bindings;
		
	}
	
	/**
	 * No-op hook. It runs after the beans are chosen and before the holder is built, so an
	 * override can adjust either bean for all workflows in the stage.
	 */
	protected void modifyBeanforWF(EntityBeanObject oldBean, EntityBeanObject newBeanObj, WorkFlowConfig.WorkFlowInvocationType flowType,
			EntityEvent event) 
	{
	
	}
	
	/**
	 * Creates one history object per request, lazily, through the no-argument constructor of the
	 * history class named in the first config that has one. When that class is null, empty is
	 * returned and creation is tried again on the next call.
	 */
	protected Optional<WorkFlowHistory> getWorkFlowHistoryObject(WorkFlowConfig.WorkFlowType workFlowType, WorkFlowInvocationType flowType
				, EntityEvent event, WorkFlowConfig entityWorkFlowConfig) throws Exception
	{
		WorkFlowTransientObject workFlowTransObj = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request);
		if(workFlowTransObj.workFlowHistory.isPresent() == false)
		{
			Class<WorkFlowHistory> workFlowHistoryClass = entityWorkFlowConfig.getWorkFlowHistoryClass();
			if(workFlowHistoryClass != null)
			{
				WorkFlowHistory wfHistoryObj = workFlowHistoryClass.newInstance();
				workFlowTransObj.workFlowHistory = Optional.of(wfHistoryObj);
				return Optional.of(wfHistoryObj);
			}
		}
		return workFlowTransObj.workFlowHistory;
	}
	
	/**
	 * Returns empty when the module has no rule-util instance or that instance has no event
	 * factory. In that case the workflow is skipped.
	 */
	protected Optional<List<WorkFlowEvent>> getWorkFlowEvents(WorkFlowConfig.WorkFlowType workFlowType, String module,WorkFlowInvocationType flowType, EntityEvent event, EntityDOHolder bindings, WorkFlowConfig entityWorkFlowConfig, Optional<EntityInternalEvent> entityInternalEvent) throws Exception
	{
		if(WorkFlowRuleUtil.getInstance(module).isPresent())
		{
			WorkFlowEventFactory workFlowEventFactory = WorkFlowRuleUtil.getInstance(module).get().getWorkFlowEventFactory();
			if(workFlowEventFactory != null)
			{
				return workFlowEventFactory.getDefaultWorkFlowEventsForOperation(bindings,event.request.operation,event.request.convenienceOperationName,workFlowType,entityInternalEvent,Optional.of(event));		
			}
		}
		return Optional.empty();
	}
	
	/**
	 * Runs after each executor. History records this workflow's results and persists what it has
	 * accumulated. The operation info's applied-operation list is then reset, so the next type
	 * sharing that info starts from an empty list.
	 */
	protected void handleWorkFlowSpecificProcess(EntityEvent event, WorkFlowInvocationType flowType, WorkFlowType workFlowType,
			WorkFlowExecutionIO workFlowExecutionIO, WorkFlowConfig entityWorkFlowConfig) throws Exception
	{
		WorkFlowTransientObject workFlowTransObj = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request);
		Optional<WorkFlowHistory> workFlowHistory = getWorkFlowHistoryObject(workFlowType, flowType, event, entityWorkFlowConfig);
		workFlowHistory.ifPresent(historyHandler -> {
			historyHandler.handleHistoryForWorkFlow(workFlowExecutionIO, workFlowTransObj.currentWorkFlowOperationInfo);
			historyHandler.persistAccumulatedHistoryEntries(workFlowExecutionIO);
		});

		if(workFlowExecutionIO.getWorkFlowOperationInfo().isPresent())
		{
			workFlowExecutionIO.getWorkFlowOperationInfo().get().resetAppliedWorkFlowOperationList();	
		}
		
	}
	
	
	
	/**
	 * Empty hooks for subclasses. beforeDBEvent calls this one and the next two around the
	 * authorization and pre-DB stages.
	 */
	protected void procedurePriorToAuthorizationFlows(EntityEvent event) throws Exception
	{
		
	}
	protected void procedureBetweenAuthAndPreDBFlows(EntityEvent event) throws Exception
	{
		
	}
	protected void procedureTrailingToPreDBFlows(EntityEvent event) throws Exception
	{
		
	}
	/**
	 * Runs only when pre-DB processing left a history object on the request. For each pre-DB
	 * workflow type that has a config, it rebuilds the PRE_DB IO and persists history entries
	 * before the post-DB stage starts. get() expects the module to have a default config.
	 */
	protected void procedurePriorToPostDBFlows(EntityEvent event) throws Exception
	{	
		String module = WorkFlowRuleUtil.getWorkFlowModule(event.getEntity());
		WorkFlowTransientObject workFlowTransientObject = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request);
		if(workFlowTransientObject.workFlowHistory.isPresent())
		{
			WorkFlowConfig entityConfig = WorkFlowConfig.getEntityDefaultConf(module).get();
			ArrayList<WorkFlowConfig.WorkFlowType>workFlowList =  entityConfig.getPreWorkFlows();	
			
			for(WorkFlowConfig.WorkFlowType workFlow : workFlowList)
			{
				Optional<WorkFlowConfig> entityWorkFlowConfigOpt = WorkFlowConfig.getWorkflowConf(module,workFlow);
				if(entityWorkFlowConfigOpt.isPresent())
				{
					WorkFlowConfig entityWorkFlowConfig = WorkFlowConfig.getWorkflowConf(module, workFlow).get();
					// The returned IO is discarded. The call is made for its side effects: it
					// builds and caches bindings with PRE_DB (no clone of the new bean) and sets
					// currentWorkFlowOperationInfo, which post-DB workflows then reuse. The
					// bindings are dropped after the loop.
					getWorkFlowExecutionIO(workFlow, module, WorkFlowInvocationType.PRE_DB, 
							event, entityWorkFlowConfig);
					// History is already present at this point, so this call returns the cached
					// object and its type and stage arguments have no effect.
					Optional<WorkFlowHistory> workFlowHistoryOpt  = getWorkFlowHistoryObject(entityConfig.getWorkFlowType(), WorkFlowConfig.WorkFlowInvocationType.PRE_DB, 
							event, entityWorkFlowConfig);
					
					if(workFlowHistoryOpt.isPresent())
					{
						workFlowHistoryOpt.get().persistHistoryEntries(null);
					}
				}
			}
			// Post-DB builds its own bindings, on a clone of the new bean.
			workFlowTransientObject.entityDOHolder = null;
		}
	}
	protected void procedureTrailingToPostDBFlows(EntityEvent event) throws Exception
	{
		
	}
	
	/**
	 * The only check made here is the request's per-type skip flag. Subclasses can override this
	 * to add more conditions.
	 */
	protected boolean canExecuteWorkFlow(WorkFlowType workFlowType, WorkFlowInvocationType flowType, EntityEvent event, WorkFlowConfig entityWorkFlowConfig) throws Exception
	{
		WorkFlowTransientObject workFlowTransientObject = WorkFlowRuleUtil.getWorkFlowTransientObjFromAPIRequest(event.request);
		return !workFlowTransientObject.checkForSkipWorkFlow(workFlowType);
	}
	
	
	/**
	 * Always false here. Subclasses can override it.
	 */
	public boolean isNotificationNeededForDeleteFailure()
	{
		return false;
	}
	
	/**
	 * Used for overriding WorkFlow executor
	 */
	protected WorkFlowExecutor modifyWorkFlowExecutor(WorkFlowExecutor workFlowExecutor, WorkFlowExecutionIO workFlowExecutionIO) throws Exception
	{
		return workFlowExecutor;
	}
	
	/**
	 * Looks up the module's TIMER action config and runs the one rules type it names for this
	 * stage. It runs through executeWorkFlows, so it gets the same error handling and base-entity
	 * handling. If there is no TIMER action config, nothing runs, even when hasTimer returned
	 * true.
	 */
	protected void executeTimerStageRules(WorkFlowConfig config, EntityEvent event, String module,WorkFlowConfig.WorkFlowInvocationType flowType, boolean computeEntityDiff)
			throws SDPAPIException {
		Optional<WorkFlowConfig.ActionConfig> timerConfigOpt  = WorkFlowConfig.ActionConfig.getActionConf(module,WorkFlowConfig.ActionType.TIMER);
		if (timerConfigOpt.isPresent()) {
			TimerActionConfig timerConfig = (TimerActionConfig) timerConfigOpt.get();
			executeWorkFlows(
					event, 
					module, 
					flowType, 
					Arrays.asList(timerConfig.getRulesWorkFlowType(flowType)),
					computeEntityDiff
			);
		}
	}
}
