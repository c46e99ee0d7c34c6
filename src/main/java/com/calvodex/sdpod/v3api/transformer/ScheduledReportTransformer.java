/*
 * Enriches a scheduled report list with the matching scheduler details. initListRendering maps
 * each report task id to its schedule id through a cached table mapping. It then calls the
 * "scheduler" list API once with an id criterion and stores the returned schedules, keyed by task
 * id, under the transient key REPORTS_SCHEDULE_DATA. transformEntityJSON reads that map for each
 * row during a GET with list info, adds "scheduler" and "report_name", and removes "report". A
 * failed scheduler call throws, which aborts the whole listing.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.servicedesk.reports.utils.ReportUtil;
import com.adventnet.servicedesk.util.CacheUtil;
import com.adventnet.servicedesk.utils.DataAccessUtil;
import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.EntityOperation;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.message.MessageType;
import com.calvodex.servicedesk.reports.data.ReportDataUtil;
import com.calvodex.servicedesk.v3api.utils.SDPAPIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduledReportTransformer extends EntityTransformer {

	public ScheduledReportTransformer(Entity entity) {
		super(entity);
	}

	@Override
	public void initListRendering(APIRequest apiRequest, Map<Long, Object[]> resultObj) throws Exception {
		super.initListRendering(apiRequest, resultObj);

		ArrayList<Long> taskIds = new ArrayList<>(resultObj.keySet());

		taskIds.remove(0); // removing transient row.
		HashMap<Long, Long> scheduleToReportMapping = new HashMap<Long, Long>();
		ArrayList<Long> scheduleIds = new ArrayList<>();
		HashMap<Long, Long> reportToScheduleAPIMapping = getReportToScheduleApiMapping();
		// Builds both directions: a schedule-to-task map, used to key the response back to
		// reports, and the schedule id list for the query. A task absent from the mapping
		// contributes a null key and a null id.
		for (Long taskId : taskIds) {
			scheduleToReportMapping.put(reportToScheduleAPIMapping.get(taskId), taskId);
			scheduleIds.add(reportToScheduleAPIMapping.get(taskId));
		}

		// The sub-request asks for schedulers whose id is one of the collected ids, with row_count
		// equal to the task count so that every schedule fits in one page.
		JSONObject criteriaObj = new JSONObject();
		criteriaObj.putOpt("field", "id");
		criteriaObj.putOpt("condition", "is");
		criteriaObj.putOpt("logical_operator", "and");
		criteriaObj.putOpt("values", scheduleIds.toArray());

		JSONObject listInfoObject = new JSONObject();
		listInfoObject.put("row_count",taskIds.size());
		listInfoObject.put("search_criteria",new JSONArray().put(criteriaObj));


		JSONObject input_data = new JSONObject();
		input_data.put("list_info",listInfoObject);

		// Runs the scheduler list as a separate API request under the same user id; only its final
		// status and GET result JSON are read below.
		APIRequest newApiRequest = SDPAPIUtil.invokeListAPICall("scheduler", input_data, null, null, null, apiRequest.userId, true, false, null, null, null, true);
		JSONArray scheduleResponseObj=new JSONArray();
		HashMap<Long, JSONObject> reportScheduleDataMap = new HashMap<>();
		if (newApiRequest.result.er.getFinalStatus() == MessageType.SUCCESS) {
			scheduleResponseObj = newApiRequest.result.er.getResultJSON(EntityOperation.GET).getJSONArray("schedulers");
			int responselength = scheduleResponseObj.length();

			// Each returned schedule is re-keyed by its report task id, so transformEntityJSON can
			// look it up by the report row's id.
			for (int i = 0; i < responselength; i++) {
				JSONObject scheduleData = scheduleResponseObj.getJSONObject(i);
				long scheduleId = scheduleData.getLong("id");
				reportScheduleDataMap.put(scheduleToReportMapping.get(scheduleId), scheduleData);
			}
			apiRequest.setTransientValue("REPORTS_SCHEDULE_DATA",reportScheduleDataMap);

		} else {
			throw new Exception("Error in fetching schedule details");
		}
	}

	@Override
	public void transformEntityJSON(EntityBeanObject entityJson, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
		super.transformEntityJSON(entityJson, listInfo, additionalInfo, navInfo);

        APIRequest request = APIContext.getAPIRequest();
		// Enrichment happens only for GET requests that carry list info; other operations return
		// the base transform unchanged.
		if (listInfo != null && EntityOperation.GET.equals(request.operation)) {
			HashMap<Long,JSONObject> reportScheduleDataMap = (HashMap<Long,JSONObject>)request.getTransientValue("REPORTS_SCHEDULE_DATA");
			if(reportScheduleDataMap != null && reportScheduleDataMap.containsKey(entityJson.getId())){
				JSONObject schedulerJSON = reportScheduleDataMap.get(entityJson.getId());

				// When the "Disable_All" report config is "true" (case-insensitive), the shown
				// next run is replaced with "-". A missing value reads as false.
				if(Boolean.valueOf(ReportDataUtil.getInstance().getReportConfigParamValue("Scheduled_Reports", "Disable_All"))) {
					schedulerJSON.put("next_schedule_time", "-");
				}

				entityJson.put("scheduler", schedulerJSON);

			}

			// Report name is taken from the report names mapping.
			entityJson.put("report_name", ReportUtil.getInstance().getReportNamesMapping().get(new Long(entityJson.get("id").toString())));
			entityJson.remove("report");
		}
	}

	/**
	 * Returns the task-to-schedule map from the cache, loading every row of
	 * ReportToScheduleAPIMapping on a miss. An empty table caches an empty map, and the cached
	 * entry is registered against that table name.
	 */
	private HashMap<Long, Long> getReportToScheduleApiMapping() throws Exception {

		ArrayList<String> tableList = new ArrayList<String>();
		tableList.add("ReportToScheduleAPIMapping");

		HashMap<Long, Long> reportToScheduleApiMapping = (HashMap<Long, Long>) CacheUtil.getFromCache("REPORT_TO_SCHEDULE_API_MAPPING");

		if(reportToScheduleApiMapping == null){
			reportToScheduleApiMapping = new HashMap<>();
            DataObject dataObject = DataAccessUtil.getInstance().get("ReportToScheduleAPIMapping", null);
			if(dataObject.containsTable("ReportToScheduleAPIMapping")) {
				Iterator itr = dataObject.getRows("ReportToScheduleAPIMapping");
				while (itr.hasNext()) {
					Row row = (Row) itr.next();
					reportToScheduleApiMapping.put(row.getLong("TASKID"), row.getLong("SCHEDULE_ID"));
				}
			}
			CacheUtil.addToCache("REPORT_TO_SCHEDULE_API_MAPPING", reportToScheduleApiMapping, tableList);
		}

		return reportToScheduleApiMapping;
	}
}
