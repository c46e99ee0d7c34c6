package com.calvodex.sdpod.v3api.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Constants of the asset entities.
 */
public class AssetConstants {
	// Vendor fields that are no use as display fields of a udf that refers to vendors.
	public static final ArrayList<String> VENDOR_UDF_UNREQUIRED_FIELDS = new ArrayList<>(List.of("deleted", "currency"));
}
