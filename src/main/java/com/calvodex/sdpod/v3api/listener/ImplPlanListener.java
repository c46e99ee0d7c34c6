/*
 * After an update of an impl_plan entity that is not flagged as a convenience operation, deletes
 * the plan's stored answers whose module is outside the plan's current modules list. Any failure
 * is printed and swallowed, so it never fails the surrounding request.
 */
package com.calvodex.sdpod.v3api.listener;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.servicedesk.utils.SDPersistenceBeanUtil;

import java.util.ArrayList;

import org.json.JSONArray;

public class ImplPlanListener implements EntityListener{

	@Override
	public void afterDBEvent(EntityEvent event) throws Exception {

		try
		{
			// The flag is read from the request's transient values; a missing flag counts as
			// false, so ordinary updates do prune answers.
			Boolean isConvOp = event.request.getTransientValue("isConvinienceOperation") != null ? (Boolean) event.request.getTransientValue("isConvinienceOperation") : false;
			if (Entity.getByName("impl_plan").equals(event.getEntity()) && event.getType().equals(EventType.UPDATE) && !isConvOp)
			{

				JSONArray selected_modules = event.new_beanobj.getJSONArray("modules");
				ArrayList module_list = new ArrayList();

				// Each entry of the modules array is cast to String, so the new bean must hold
				// module names as strings.
				for (Object mod : selected_modules) {
					String module = (String) mod;
					module_list.add(module);
				}

				Long planID = event.new_beanobj.getId();

				//Removes the plan's answers of modules that are no longer selected
				DeleteQuery dq = new DeleteQueryImpl("ImplementationPlan_answers");
				Criteria planCrit = new Criteria(Column.getColumn("ImplementationPlan_answers", "MODULE"), module_list.toArray(), 9, false);
				// Adding the plan id criterion limits the delete to this plan's answers.
				planCrit = planCrit.and(new Criteria(Column.getColumn("ImplementationPlan_answers", "PLANID"), planID, 0));
				dq.setCriteria(planCrit);
				SDPersistenceBeanUtil.ALL_PORTAL_PERSISTENCE_WITH_NOTIFICATION.delete(dq);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
