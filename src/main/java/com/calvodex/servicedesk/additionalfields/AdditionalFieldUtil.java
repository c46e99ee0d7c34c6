package com.calvodex.servicedesk.additionalfields;

import com.calvodex.sdpod.v3api.APIRequest;
import com.calvodex.sdpod.v3api.bean.EntityBeanObject;

public class AdditionalFieldUtil {

	public static EntityBeanObject getUdfFieldBean(APIRequest request, Long udfFieldId) throws Exception {
		throw new UnsupportedOperationException();
	}
}
