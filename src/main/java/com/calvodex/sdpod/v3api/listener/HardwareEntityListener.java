/*
 * Keeps workstation hardware summaries in step after a hardware sub-entity is written. On delete
 * or add it records a CI history entry for processor, motherboard, hard disk, monitor, mouse or
 * port rows through AssetApiUtil.populateCiHistory and saves it via ResourcesUtil. Then, for
 * top-level requests only, it reads the workstation's SystemInfo row, recomputes one set of
 * summary columns (processor names, count and cores; total disk space; or free memory slots) from
 * the old and new bean objects or the child tables, and writes the row back. Core, disk and
 * free-slot totals that come out zero or negative are stored as null.
 */
package com.calvodex.sdpod.v3api.listener;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModelImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.cmdb.util.CMDBUtil;
import com.adventnet.servicedesk.query.util.SelectQueryUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.adventnet.servicedesk.utils.ResourcesUtil;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.InputData;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.utils.AssetApiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class HardwareEntityListener implements EntityListener {

	private static Logger logger = Logger.getLogger(HardwareEntityListener.class.getName());

	/**
	 * Nothing is done before the write; all history and summary work happens in afterDBEvent.
	 */
	@Override
	public void beforeDBEvent(EntityEvent event) throws Exception {

	}

	@Override
	public void afterDBEvent(EntityEvent event) throws Exception {

		DataObject existingHistoryDO = null;
		/** Method to update summary fields in system info **/
		if (event.request.operation != null && (event.request.operation == EntityOperation.DELETE)) 
		{
			Long resId = null;
			Long ciId = null;

			NavigationInfo nav = event.request.navigationInfo;

			// A parent in the cmdb group is a CI, so its id is the CI id and the resource id is
			// looked up; otherwise the parent id is the resource id and the CI id is looked up.
			if(nav!=null && "cmdb".equals(nav.getParentEntity().getGroup()))
			{
				ciId = nav.getParentId();
				resId = CMDBUtil.getInstance().getResourceID(ciId);
			}else
			{
				resId = nav.getParentId();
				ciId = CMDBUtil.getInstance().getCIIDForResourceId(resId);
			}


			InputData inp = event.request.inputData;
			// entityIds lists every id of the request; only its last element is used to decide
			// when a bulk delete saves history.
			Long[] entityIds = inp.getEntityIDs();
			JSONObject dObj = event.old_ro_beanobj;

			String refEntity = event.request.entity.getName();

			Long operationTime = System.currentTimeMillis();
			// In a bulk delete this carries the history DataObject built for earlier entities of
			// the same request, so each entity's entry is appended to one object.
			existingHistoryDO = (DataObject) event.request.getTransientValue("historyDO");

			// Each hardware entity maps to the table name passed for its history entry; other
			// entities, such as memory modules, add no entry here.
			if ("workstation_processor".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId,operationTime, dObj, "ProcessorInfo", existingHistoryDO,"Delete");
			}
			else if ("workstation_motherboard".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId,operationTime, dObj, "MotherBoardInfo", existingHistoryDO,"Delete");
			}
			else if ("workstation_hard_disk".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId,operationTime, dObj, "HardDiskInfo", existingHistoryDO,"Delete");
			} 
			else if ("workstation_monitor".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId,operationTime, dObj, "MonitorInfo", existingHistoryDO,"Delete");
			} 
			else if ("workstation_mouse".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId,operationTime, dObj, "MouseInfo", existingHistoryDO,"Delete");
			} 
			else if ("workstation_port".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId,operationTime, dObj, "PortInfo", existingHistoryDO,"Delete");
			}
			//Memory module deletes add no history; in bulk deletes the history is saved with the last entity
			if(!"workstation_memory_module".equals(refEntity)) {
				// Single deletes save at once. In a bulk delete of ids [5, 7, 9], entities 5 and 7
				// only stash the growing DataObject back into the request, and the add happens
				// when the current id equals 9, the last id in the list.
				if (!event.request.isBulkOperation()) {
					ResourcesUtil.getInstance().add(existingHistoryDO);
				} else if (inp.getCurrentEntityID() != null && inp.getCurrentEntityID().equals(entityIds[entityIds.length - 1])) {
					ResourcesUtil.getInstance().add(existingHistoryDO);
				} else {
					event.request.setTransientValue("historyDO",existingHistoryDO);
				}
			}
			// entityName and subModule only feed the log message written if building the name
			// throws.
			String entityName ="";
			String subModule = "";
			try
			{
				JSONObject entityObject = event.old_ro_beanobj;
				if("workstation_processor".equals(refEntity))
				{
					subModule = "Processor";
				}
				else if ("workstation_motherboard".equals(refEntity))
				{
					subModule = "Motherboard";
				}
				else if ("workstation_hard_disk".equals(refEntity))
				{
					subModule = "Hard Disk";
				}
				else if("workstation_monitor".equals(refEntity))
				{
					subModule = "Monitor";
				}
				else if("workstation_mouse".equals(refEntity))
				{
					subModule = "Mouse";
				}
				else if("workstation_port".equals(refEntity))
				{
					subModule = "Port";
				}
				// Naming falls back by type: a monitor with no name but monitor_type LCD becomes
				// "A monitor of type LCD", and a nameless processor becomes "A Processor".
				if(!entityObject.isNull("name"))
				{
					entityName = (String) entityObject.get("name");
				}
				else
				{
					if(!entityObject.isNull("monitor_type")&& "Monitor".equals(subModule))
					{
						entityName = "A monitor of type "+(String) entityObject.get("monitor_type");
					}
					else if(!entityObject.isNull("mouse_type")&& "Mouse".equals(subModule))
					{
						entityName = "A mouse of type "+(String) entityObject.get("mouse_type");
					}
					else 
					{
						entityName = "A "+subModule;
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				logger.log(Level.INFO, entityName +" has been deleted successfully but the system logs were not populated due to the error trace displayed above.");
			}
		}
		else if (event.request.operation == EntityOperation.ADD) 
		{
			Long resId = null;
			Long ciId = null;

			NavigationInfo nav = event.request.navigationInfo;
			if (nav != null && "cmdb".equals(nav.getParentEntity().getGroup())) 
			{
				ciId = nav.getParentId();
				resId = CMDBUtil.getInstance().getResourceID(ciId);
			} 
			else 
			{
				resId = nav.getParentId();
				ciId = CMDBUtil.getInstance().getCIIDForResourceId(resId);
			}

			InputData inp = event.request.inputData;
			Long[] entityIds = inp.getEntityIDs();
			JSONObject dObj = event.new_beanobj;

			String refEntity = event.request.entity.getName();
			Long operationTime = System.currentTimeMillis();

			existingHistoryDO = ResourcesUtil.getInstance().constructDataObject();

			if ("workstation_processor".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId, operationTime, dObj, "ProcessorInfo", existingHistoryDO, "Insert");
			} 
			else if ("workstation_motherboard".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId,operationTime, dObj, "MotherBoardInfo", existingHistoryDO,"Insert");
			}
			else if ("workstation_hard_disk".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId, operationTime, dObj, "HardDiskInfo", existingHistoryDO, "Insert");
			} 
			else if ("workstation_monitor".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId, operationTime, dObj, "MonitorInfo", existingHistoryDO, "Insert");
			} 
			else if ("workstation_mouse".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId, operationTime, dObj, "MouseInfo", existingHistoryDO, "Insert");
			} 
			else if ("workstation_port".equals(refEntity)) 
			{
				existingHistoryDO = AssetApiUtil.populateCiHistory(ciId, operationTime, dObj, "PortInfo", existingHistoryDO, "Insert");
			}

			ResourcesUtil.getInstance().add(existingHistoryDO);
		}
		/** updateProcessorInfo method updates count, name and no. of core of all processors attached to one workstation in sysinfo. **/
		if (!event.request.isSubRequest()) 
		{
			if (event.request.entity.getName().equals("workstation_processor")) 
			{
				updateProcessorInfo(event);
			}
			//Here diskspace column in systeminfo denotes summation of capacity of all the disks attached to one computer
			else if (!event.request.isSubRequest() && event.request.entity.getName().equals("workstation_hard_disk")) 
			{
				updateDiskCapacity(event);
			}
			//Based on the modules added and memory slots available in the computer, freeslots column is updated.
			else if (!event.request.isSubRequest() && event.request.entity.getName().equals("workstation_memory_module")) 
			{
				updateFreeSlots(event);
			}
		}
	}
	/**
	 * 
	 * @param event
	 * This method updates freeslots column in systeminfo
	 * @throws Exception
	 */

	private void updateFreeSlots(EntityEvent event) throws Exception 
	{
		// The workstation id is the resource id: resolved through CMDBUtil when the parent is a
		// cmdb CI, taken directly otherwise; a null id skips the update.
		Long workstationId = "cmdb".equals(event.request.navigationInfo.getParentEntity().getGroup()) ? CMDBUtil.getInstance().getResourceID(event.request.navigationInfo.getParentId()) : event.request.navigationInfo.getParentId();
		if (workstationId != null) 
		{
			//Get workstation/system info details
			DataObject workstationObj = DataAccessUtil.getInstance().get("SystemInfo",new Criteria(Column.getColumn("SystemInfo", "WORKSTATIONID"), workstationId, 0));
			Row workstationRow = workstationObj.getFirstRow("SystemInfo");
			// RAMSLOTSCOUNT is read as a string; null or empty counts as 0 slots, while other
			// non-numeric text would make Long.valueOf throw.
			String ramSlot = (String) workstationRow.get("RAMSLOTSCOUNT");	
			
			if (ramSlot == null || "".equals(ramSlot)){
				ramSlot = "0";
			}	

			Long ramSlotCount = getCount(Long.valueOf(ramSlot));
			
			//Gets the number of memory modules added to the workstation
			Long moduleCount = getMemoryModuleCount(workstationId); 
			
			//Based on the modules added and memory slots available in the computer, freeslots column is updated.
			if (event.request.operation != null && event.request.operation.equals(EntityOperation.ADD)) 
			{
				// Example: 4 slots and 3 modules give 1 free slot; 4 slots and 4 modules give 0,
				// which is stored as null. The module count comes from MemoryModuleInfo rows at
				// call time, not from the event.
				Long calculatedFreeSlots = (ramSlotCount - moduleCount);
				
				//If value is not positive it sets freeslot value to null
				workstationRow.set("FREESLOTS",(calculatedFreeSlots) > 0 ? calculatedFreeSlots : null);
				// updateRow registers the changed row in the DataObject before ResourcesUtil
				// persists the whole object.
				workstationObj.updateRow(workstationRow);
				ResourcesUtil.getInstance().update(workstationObj);
				
			} 
			else if (event.request.operation != null && event.request.operation.equals(EntityOperation.DELETE)) 
			{
				// Delete uses the same formula over the module count read from the table; an
				// update of a module leaves FREESLOTS as it is.
				Long calculatedFreeSlots = (ramSlotCount - moduleCount);
				
				//If value is not positive it sets freeslot value to null
				workstationRow.set("FREESLOTS",(calculatedFreeSlots) > 0 ? calculatedFreeSlots : null);
				workstationObj.updateRow(workstationRow);
				ResourcesUtil.getInstance().update(workstationObj);
			}
		}
	}

	/**
	 * 
	 * @param event
	 * This method updates diskspace column in systeminfo
	 * @throws Exception 
	 * 
	 */
	private void updateDiskCapacity(EntityEvent event) throws Exception 
	{
		Long workstationId = "cmdb".equals(event.request.navigationInfo.getParentEntity().getGroup()) ? CMDBUtil.getInstance().getResourceID(event.request.navigationInfo.getParentId()) : event.request.navigationInfo.getParentId();
		if (workstationId != null) 
		{
			//Get workstation/system info details
			DataObject workstationObj = DataAccessUtil.getInstance().get("SystemInfo",new Criteria(Column.getColumn("SystemInfo", "WORKSTATIONID"), workstationId, 0));
			Row workstationRow = workstationObj.getFirstRow("SystemInfo");
			
			//DISKSPACE : Summation of capacity of all the disks attached to one workstation
			Long totalDiskSpace = getCount((Long)workstationRow.get("DISKSPACE"));
			
			if (event.request.operation != null && event.request.operation.equals(EntityOperation.ADD)) 
			{
				// optLong yields 0 when capacity is absent, so such a disk adds nothing. Example:
				// 500 stored plus a 250 disk gives 750.
				Long capacity = getCount(event.new_beanobj.optLong("capacity"));
				Long calculatedSpace =  totalDiskSpace + capacity;
				
				//If value is not positive it sets diskpace value to null
				workstationRow.set("DISKSPACE", (calculatedSpace) > 0 ? calculatedSpace : null);
				workstationObj.updateRow(workstationRow);
				ResourcesUtil.getInstance().update(workstationObj);
			} 
			else if (event.request.operation != null && event.request.operation.equals(EntityOperation.UPDATE)) 
			{
				Long oldCapacity = getCount(event.old_ro_beanobj.optLong("capacity"));
				Long updatedCapacity = getCount(event.new_beanobj.optLong("capacity"));
				// An edit swaps the old capacity for the new one: 750 with a disk changed from 250
				// to 300 gives 800.
				Long calculatedSpace = (totalDiskSpace - oldCapacity) + updatedCapacity;
				
				//If value is not positive it sets diskpace value to null
				workstationRow.set("DISKSPACE", (calculatedSpace) > 0 ? calculatedSpace : null);

				workstationObj.updateRow(workstationRow);

				ResourcesUtil.getInstance().update(workstationObj);
			} 
			else if (event.request.operation != null && event.request.operation.equals(EntityOperation.DELETE)) 
			{
				Long capacity = getCount(event.old_ro_beanobj.optLong("capacity"));
				// Removing that 300 disk from 800 gives 500; a result of 0 or less is written as
				// null.
				Long calculatedSpace =  totalDiskSpace - capacity;
				
				//If value is not positive it sets diskpace value to null
				workstationRow.set("DISKSPACE", (calculatedSpace) > 0 ? calculatedSpace : null);
				workstationObj.updateRow(workstationRow);

				ResourcesUtil.getInstance().update(workstationObj);
			}
		}
	}

	/**
	 * 
	 * @param event
	 * This method update processor name, processor count and no.of core of all processors
	 *  attached to one workstation in systeminfo.
	 * @throws Exception 
	 * 
	 */
	private void updateProcessorInfo(EntityEvent event) throws Exception {

		// Resolves the workstation id the same way as updateFreeSlots.
		Long workstationId = "cmdb".equals(event.request.navigationInfo.getParentEntity().getGroup()) ? CMDBUtil.getInstance().getResourceID(event.request.navigationInfo.getParentId()) : event.request.navigationInfo.getParentId();
		if (workstationId != null) 
		{
			//Get workstation/system info details
			DataObject workstationObj = DataAccessUtil.getInstance().get("SystemInfo",new Criteria(Column.getColumn("SystemInfo", "WORKSTATIONID"), workstationId, 0));
			Row workstationRow = workstationObj.getFirstRow("SystemInfo");
			
			//PROCESSOR : Same processor may be added to one workstation number of times.This column lists the unique list of processors attached to workstation
			String processors = (String) workstationRow.get("PROCESSOR");	
			
			//PROCESSORCOUNT : Total number of processors attached to workstation
			Long count = getCount((Long) workstationRow.get("PROCESSORCOUNT"));
			
			//PROCESSORCORECOUNT : Total number of processors' core attached to workstation
			Long totalCores = getCount((Long) workstationRow.get("PROCESSORCORECOUNT"));
			
			if (event.request.operation != null && event.request.operation.equals(EntityOperation.ADD)) 
			{
				// With names already stored, the list is rebuilt from all ProcessorInfo rows of
				// the workstation and deduplicated via AssetApiUtil, so the new row's name is
				// included; with none stored, the new processor's name is used directly.
				if (processors != null) 
				{
					ArrayList<String> processorsList = getProcessorsAsList(workstationId);
					processorsList = new AssetApiUtil().getUniqueProcessorList(processorsList);
					workstationRow.set("PROCESSOR", getProcessorsValue(processorsList));
				}
				else {
					workstationRow.set("PROCESSOR", (String) event.new_beanobj.get("name"));
				}
				// Example: count 2 and 8 cores, adding a 4-core processor, gives count 3 and 12
				// cores.
				workstationRow.set("PROCESSORCOUNT", count + 1);
				Long noOfCores = getCount(event.new_beanobj.optLong("number_of_cores"));
				Long calculatedCount = totalCores + noOfCores;
				workstationRow.set("PROCESSORCORECOUNT", (calculatedCount) > 0 ? calculatedCount : null);
				workstationObj.updateRow(workstationRow);
				ResourcesUtil.getInstance().update(workstationObj);
			} 
			else if (event.request.operation != null && event.request.operation.equals(EntityOperation.UPDATE)) 
			{
				// The name list is rebuilt only when the update carries a non-empty name;
				// optString gives an empty string for a missing key.
				if (event.new_beanobj.optString("name") != null && !event.new_beanobj.optString("name").equals("")) 
				{
					ArrayList<String> processorsList = getProcessorsAsList(workstationId);
					processorsList = new AssetApiUtil().getUniqueProcessorList(processorsList);
					workstationRow.set("PROCESSOR", getProcessorsValue(processorsList));
				}
				Long existingCoreCount = getCount(event.old_ro_beanobj.optLong("number_of_cores"));
				Long noOfCores = getCount(event.new_beanobj.optLong("number_of_cores"));
				// Cores change by the difference: 12 total with a processor going from 4 to 6
				// cores gives 14.
				Long calculatedCount=(totalCores - existingCoreCount) + noOfCores;
				workstationRow.set("PROCESSORCORECOUNT", (calculatedCount) > 0 ? calculatedCount : null);
				workstationObj.updateRow(workstationRow);
				ResourcesUtil.getInstance().update(workstationObj);

			} 
			else if (event.request.operation != null && event.request.operation.equals(EntityOperation.DELETE)) 
			{
				// The list is rebuilt from the remaining ProcessorInfo rows; removing a 6-core
				// processor from count 3 and 14 cores leaves count 2 and 8 cores.
				ArrayList<String> processorsList = getProcessorsAsList(workstationId);
				processorsList = new AssetApiUtil().getUniqueProcessorList(processorsList);
				workstationRow.set("PROCESSOR", getProcessorsValue(processorsList));
				workstationRow.set("PROCESSORCOUNT", count - 1);
				Long existingCoreCount = getCount(event.old_ro_beanobj.optLong("number_of_cores"));
				Long calculatedCount = totalCores - existingCoreCount;
				workstationRow.set("PROCESSORCORECOUNT", (calculatedCount) > 0 ? calculatedCount : null);
				workstationObj.updateRow(workstationRow);
				ResourcesUtil.getInstance().update(workstationObj);
			}
		}
	}


	/**
	 * Method to return processor names' list associated with workstation
	 * @param workstationId
	 * @return processorsList processor names' list associated with workstation
	 * @throws Exception
	 */
	private ArrayList<String> getProcessorsAsList(Long workstationId) throws Exception 
	{
		// Collects CPUNAME from every ProcessorInfo row of the workstation, duplicates included;
		// deduplication is left to the caller.
		ArrayList<String> processorList = new ArrayList<String>();
		Criteria criteria = new Criteria(Column.getColumn("ProcessorInfo", "WORKSTATIONID"), workstationId, 0);
		DataObject processorObject = DataAccessUtil.getInstance().get("ProcessorInfo", criteria);
		Iterator iterator = processorObject.getRows("ProcessorInfo");
		while (iterator.hasNext()) 
		{
			Row processorRow = (Row) iterator.next();
			processorList.add((String) processorRow.get("CPUNAME"));
		}
		return processorList;
	}
	/**
	 * Method to return number of memory modules added to the workstation
	 * @param workstationId
	 * @return number of memory modules
	 * @throws Exception
	 */
	private Long getMemoryModuleCount(Long workstationId) throws Exception 
	{
		// Counts the workstation's MemoryModuleInfo rows by selecting only their ids and taking
		// the table model's total record count.
		SelectQueryImpl query = new SelectQueryImpl(new Table("MemoryModuleInfo"));
		query.addSelectColumn(Column.getColumn("MemoryModuleInfo", "MEMORYMODULEID"));
		query.setCriteria(new Criteria(Column.getColumn("MemoryModuleInfo", "WORKSTATIONID"), workstationId, 0));
		CVTableModelImpl cvTable = SelectQueryUtil.getInstance().getTableModel(query);
		return cvTable.getTotalRecordsCount();
	}

	/**
	 * Method to form comma separated processors' string
	 * @param processorList
	 * @return processorValue
	 */
	private String getProcessorsValue(ArrayList<String> processorList) 
	{

		// Joins names with commas and strips the trailing one: ["A", "B"] gives "A,B", and an
		// empty list gives an empty string.
		StringBuilder processor = new StringBuilder("");
		for (String processorName : processorList) 
		{
			processor.append(processorName).append(",");
		}
		String processorValue = processor.toString();
		if (processorValue.length() > 0) 
		{
			processorValue = processorValue.substring(0, processorValue.length() - 1);
		}

		return processorValue;	
	}
	
	public boolean isNotificationNeededForDeleteFailure()
	{
		return false;
	}

	private Long getCount(Long count) 
	{
		// Treats a null column or value as 0 so the summary arithmetic never unboxes null.
		count = count == null ? 0 : count;
		return count;
	}

}
