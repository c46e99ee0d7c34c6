/*
 * Checks how responses are shaped: pick-list options with their attributes, pictures and image
 * token; a vendor pick-list field's allowed values; product and software costs, icons and
 * software, some of which change with the edition property; and scheduled reports with their
 * scheduler and report name.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TransformerTest extends APITestCase {

	@Test
	public void optionsCarryAttributesPicturesAndAnImageToken() throws Exception {
		JSONArray options = call("GET", "/udf_fields/5/options", null).getJSONArray("options");
		JSONObject red = options.getJSONObject(0), blue = options.getJSONObject(1);
		assertEquals("dark", red.getJSONObject("additional_attributes").getString("shade"));
		assertEquals("/api/v3/udf_fields/5/options/1/images/40", red.getJSONArray("pictures").getJSONObject(0).getString("content-url"));
		// Red gets an image token and loses its index field; blue, which has no pictures, gets an
		// empty list and no token.
		assertTrue(red.has("image_token") && !red.has("index"));
		assertTrue(blue.getJSONArray("pictures").isEmpty() && !blue.has("image_token"));
		assertEquals("/api/v3/udf_fields/5/options/1/images/40", call("GET", "/udf_fields/5/options/1", null).getJSONObject("option").getJSONArray("pictures").getJSONObject(0).getString("content-url"));
		// Options of field 6 have no pictures key at all, rather than an empty list.
		assertFalse(call("GET", "/udf_fields/6/options", null).getJSONArray("options").getJSONObject(0).has("pictures"));
	}

	@Test
	public void aVendorPickListUdfListsItsOptionsWithoutIds() throws Exception {
		JSONArray options = call("GET", "/vendors/udf_colour/allowed_values", null).getJSONArray("options");
		assertEquals(2, options.length());
		JSONObject red = options.getJSONObject(0);
		// Allowed values leave out both the id and the image token but keep attributes and
		// pictures, whose URLs run under the vendor field's path.
		assertFalse(red.has("id") || red.has("image_token"));
		assertEquals("dark", red.getJSONObject("additional_attributes").getString("shade"));
		assertEquals("/api/v3/vendors/udf_colour/allowed_values/1/images/40", red.getJSONArray("pictures").getJSONObject(0).getString("content-url"));
	}

	@Test
	public void productsAndSoftwareShowCostIconsAndSoftwareByEdition() throws Exception {
		JSONObject suite = call("GET", "/products/7", null).getJSONObject("product");
		// Costs come back as strings with two decimal places: 12.35 here, 2.5 sent as "2.50"
		// below, and "10.00" for the software.
		assertEquals("12.35", suite.getString("cost"));
		assertEquals("Office", suite.getJSONObject("software").getString("name"));
		assertEquals("/api/v3/products/7/images/42", suite.getJSONObject("product_primary_icon").getString("content-url"));
		assertEquals("suite.png", suite.getString("product_icon"));
		JSONObject laptop = call("GET", "/products/8", null).getJSONObject("product");
		// A product without cost, software or icon shows cost as JSON null, while the software and
		// icon keys are left out.
		assertTrue(laptop.isNull("cost") && !laptop.has("software") && !laptop.has("product_primary_icon"));
		assertEquals("2.50", call("POST", "/products", "{\"product\":{\"name\":\"Loose part\",\"cost\":2.5}}").getJSONObject("product").getString("cost"));
		assertTrue(call("GET", "/products", null).getJSONArray("products").toString().contains("Loose part"));
		JSONObject software = call("GET", "/software/1", null).getJSONObject("software");
		assertEquals("10.00", software.getString("cost"));
		assertEquals("/api/v3/software/1/images/8", software.getJSONObject("software_primary_image").getString("content-url"));

		// The asset edition drops both product icon fields; the property is cleared in finally so
		// later tests run under the default edition.
		System.setProperty("edition", "asset");
		try {
			suite = call("GET", "/products/7", null).getJSONObject("product");
			assertFalse(suite.has("product_icon") || suite.has("product_primary_icon"));
		}
		finally {
			System.clearProperty("edition");
		}
	}

	@Test
	public void scheduledReportsShowTheirSchedulerAndReportName() throws Exception {
		JSONObject weekly = call("GET", "/scheduled_reports", null).getJSONArray("scheduled_reports").getJSONObject(0);
		assertEquals("Open requests", weekly.getString("report_name"));
		assertFalse(weekly.has("report"));
		assertEquals("2026-12-21 09:00", weekly.getJSONObject("scheduler").getString("next_schedule_time"));
		// Replaces the whole GlobalConfig table with a single Disable_All row; the next test's
		// reset restores it.
		replaceTable("GlobalConfig", "[{\"CATEGORY\":\"Scheduled_Reports\",\"PARAMETER\":\"Disable_All\",\"PARAMVALUE\":\"true\"}]");
		weekly = call("GET", "/scheduled_reports", null).getJSONArray("scheduled_reports").getJSONObject(0);
		// With all scheduled reports disabled, the next schedule time shows "-".
		assertEquals("-", weekly.getJSONObject("scheduler").getString("next_schedule_time"));
	}
}
