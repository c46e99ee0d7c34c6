package com.calvodex.sdpod.v3api.utils;

import java.util.ArrayList;

public class AssetConstants {
	public static final ArrayList<String> VENDOR_UDF_UNREQUIRED_FIELDS = new ArrayList<>();
}
