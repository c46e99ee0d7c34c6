/*
 * Tests drive the vendor endpoints through call and check both the JSON answer and the stored rows
 * read back through storedRow and storedData. They cover listing active or deleted vendors, both
 * through /vendors and through the product vendor allowed values. They cover the three outcomes of
 * a vendor delete: refused, only marked deleted with an audit row, or removed. They also check
 * metainfo fields under the udf context and the currency allowed values, each against the seeded
 * vendors Acme, Initech, Umbrella and the deleted Globex.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class VendorTest extends APITestCase {

	/**
	 * Takes the "name" of each entity in answer order, so the list assertions check order as well
	 * as membership; an entity with no name gives null.
	 */
	private static List<Object> names(JSONArray entities) {
		return entities.toList().stream().map(e -> ((Map<?, ?>) e).get("name")).collect(Collectors.toList());
	}

	/**
	 * Gives the stored VendorDefinition row with that VENDORID, or null once the row is removed,
	 * as the bulk delete test checks for vendor 4.
	 */
	private static JSONObject vendorRow(long id) throws Exception {
		return storedRow("VendorDefinition", "VENDORID", id);
	}

	@Test
	public void listsActiveVendorsUnlessAskedForDeletedOnes() throws Exception {
		// NewCo is created first so that the active listing that follows includes it, placed after
		// the seeded vendors.
		assertFalse(call("POST", "/vendors", "{\"vendor\":{\"name\":\"NewCo\"}}").getJSONObject("vendor").getBoolean("deleted"));
		assertEquals(List.of("Acme", "Initech", "Umbrella", "NewCo"), names(call("GET", "/vendors", null).getJSONArray("vendors")));
		// A search criterion of deleted is true turns the listing to deleted vendors only, which
		// here is Globex alone.
		String deleted = "{\"list_info\":{\"search_criteria\":[{\"field\":\"deleted\",\"condition\":\"is\",\"value\":true}]}}";
		assertEquals(List.of("Globex"), names(call("GET", "/vendors", deleted).getJSONArray("vendors")));
		// The vendor allowed values for products give the same active list, and the "inactive"
		// filter gives the same deleted one, so both endpoints must agree.
		assertEquals(List.of("Acme", "Initech", "Umbrella", "NewCo"), names(call("GET", "/products/vendor/allowed_values", null).getJSONArray("vendors")));
		assertEquals(List.of("Globex"), names(call("GET", "/products/vendor/allowed_values", "{\"list_info\":{\"filter\":\"inactive\"}}").getJSONArray("vendors")));
	}

	@Test
	public void deleteRefusesMarksOrRemovesEachVendor() throws Exception {
		// A refused single delete answers with a response_status array whose first message carries
		// code 4001, and the stored row stays undeleted.
		JSONObject refused = call("DELETE", "/vendors/1", null).getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0);
		assertEquals(4001, refused.getInt("status_code"));
		assertEquals("The vendor has open purchase orders or active contracts, so it cannot be deleted.", refused.getString("message"));
		assertFalse(vendorRow(1).getBoolean("ISDELETED"));
		// Moving vendor 1 to trash fails as well, so the same refusal guards trash, and the row is
		// still not deleted.
		assertEquals("failed", call("DELETE", "/vendors/1/move_to_trash", null).getJSONArray("response_status").getJSONObject(0).getString("status"));
		assertFalse(vendorRow(1).getBoolean("ISDELETED"));
		assertEquals(200, call("DELETE", "/vendors/3/move_to_trash", null).getInt("http_status"));
		assertTrue(vendorRow(3).getBoolean("ISDELETED"));

		// A bulk delete gives one status per id in the order sent: vendor 3 is only marked deleted
		// with a message naming what still refers to it, and vendor 4 is removed.
		JSONArray statuses = call("DELETE", "/vendors", "{\"ids\":[3,4]}").getJSONArray("response_status");
		assertEquals("The vendor is marked deleted, as Purchase Orders,Contracts still refer to it.", statuses.getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message"));
		assertTrue(vendorRow(3).getBoolean("ISDELETED"));
		// The first stored audit row must record entity 3 with field deleted going from false to
		// true.
		JSONObject audit = storedData().getJSONArray("AdminAuditHistory").getJSONObject(0);
		assertEquals(3, audit.getLong("ENTITYID"));
		assertEquals("deleted false true", audit.getString("FIELD") + " " + audit.getString("OLDVALUE") + " " + audit.getString("NEWVALUE"));
		assertEquals("success", statuses.getJSONObject(1).getString("status"));
		assertEquals(null, vendorRow(4));
	}

	@Test
	public void metainfoHidesUdfUnrequiredFieldsOnlyInThatContext() throws Exception {
		// Without a context both deleted and currency are listed, but under
		// udf_refer_entity_fields both are dropped while name is kept.
		JSONObject fields = call("GET", "/vendors/_metainfo", null).getJSONObject("metainfo").getJSONObject("fields");
		assertTrue(fields.has("deleted") && fields.has("currency"));
		fields = call("GET", "/vendors/_metainfo", "{\"context\":\"udf_refer_entity_fields\"}").getJSONObject("metainfo").getJSONObject("fields");
		assertFalse(fields.has("deleted") || fields.has("currency"));
		assertTrue(fields.has("name"));
	}

	@Test
	public void currencyAllowedValuesAreTheFrequentOnes() throws Exception {
		// The currencies come in the order US Dollar, then Euro.
		assertEquals(List.of("US Dollar", "Euro"), names(call("GET", "/vendors/currency/allowed_values", null).getJSONArray("currencies")));
	}
}
