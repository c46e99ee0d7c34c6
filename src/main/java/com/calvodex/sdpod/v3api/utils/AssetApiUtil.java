package com.calvodex.sdpod.v3api.utils;

import com.adventnet.persistence.DataObject;

import java.util.ArrayList;

import org.json.JSONObject;

public class AssetApiUtil {

	public static DataObject populateCiHistory(Long ciId, Long operationTime, JSONObject componentBean, String componentTable, DataObject historyDO, String operation) throws Exception {
		throw new UnsupportedOperationException();
	}

	public ArrayList<String> getUniqueProcessorList(ArrayList<String> processors) {
		throw new UnsupportedOperationException();
	}
}
