/*
 * Rewrites a workflow timer's initiation criteria after the base transform. This happens only when
 * the record has a module and the request's transient "transform_criteria" value is Boolean TRUE.
 */
package com.calvodex.sdpod.v3api.transformer;

import com.calvodex.sdpod.v3api.APIContext;
import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.ListInfo;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;
import com.calvodex.sdpod.v3api.bean.TimerBean;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.handler.EntityTransformer;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.workflow.WorkFlowConstants;
import com.calvodex.sdpod.v3api.workflow.util.WorkFlowRuleUtil;

import java.util.Map;

public class TimerTransformer extends EntityTransformer implements WorkFlowConstants {

        public TimerTransformer (Entity entity) {
            super(entity);
        }

        @Override
        public void transformEntityJSON(EntityBeanObject entityJSON, ListInfo listInfo, Map additionalInfo, NavigationInfo navInfo) throws Exception {
            super.transformEntityJSON(entityJSON, listInfo, additionalInfo, navInfo);
            // The cast requires the entity bean for this entity to be a TimerBean; any other bean
            // type throws ClassCastException.
            TimerBean timerBean = (TimerBean)entityJSON;
            if(timerBean.getModule() != null) {
                // The extended module's name, when present, takes precedence over the base module
                // name and selects the workflow rule helper.
                String module = timerBean.getExtendedModule() != null ? timerBean.getExtendedModule().getString("name") : timerBean.getModule().getString("name");
                APIRequest request = APIContext.getAPIRequest();
                if(timerBean.getInitiationCriteria() != null && Boolean.TRUE.equals(request.getTransientValue("transform_criteria"))) {
                    for (int i = 0; i < timerBean.getInitiationCriteria().length(); i++) {
                        // Each criterion object is rewritten in place, given both the chosen
                        // module's entity and the base module's entity.
                        WorkFlowRuleUtil.getInstance(module).get().transformRuleCriteria(timerBean.getInitiationCriteria().getJSONObject(i), Entity.getByName(module), Entity.getByName(timerBean.getModule().optString("name")));
                    }
                }
            }
        }
}
