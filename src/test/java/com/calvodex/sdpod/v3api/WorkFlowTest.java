/*
 * Tests check that workflow rules from the seed data run around product, software and approval
 * writes. A rule can refuse a write with its own message, change fields in both the answer and the
 * stored row, and leave a WorkFlowHistory row with its rule name and entity id. Each test makes
 * requests through call, then reads back rows through storedRow, storedData and historyIds. A last
 * test checks how timers show their initiation criteria with and without transform_criteria.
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

public class WorkFlowTest extends APITestCase {

	/**
	 * Single-entity answers carry response_status as an object and bulk answers carry it as an
	 * array. optJSONObject gives null for the array form, so the first array entry is used
	 * instead, and the first message text is returned either way.
	 */
	private static String message(JSONObject answer) {
		JSONObject status = answer.optJSONObject("response_status");
		status = status != null ? status : answer.getJSONArray("response_status").getJSONObject(0);
		return status.getJSONArray("messages").getJSONObject(0).getString("message");
	}

	/** The entity ids of the stored history rows of the rule, or of every rule. */
	private static List<Long> historyIds(String rule) throws Exception {
		// A null rule keeps every history row, and ENTITYID is read through Number so both Integer
		// and Long values become Long, in stored order.
		return storedData().getJSONArray("WorkFlowHistory").toList().stream().map(row -> (Map<?, ?>) row).filter(row -> rule == null || rule.equals(row.get("RULENAME"))).map(row -> ((Number) row.get("ENTITYID")).longValue()).collect(Collectors.toList());
	}

	@Test
	public void productWorkflowsRunAroundEachWrite() throws Exception {
		// The refused name must leave no Product row, so the refusing rule runs before anything is
		// stored.
		JSONObject refused = call("POST", "/products", "{\"product\":{\"name\":\"Blocked\"}}");
		assertEquals("A product may not be named Blocked.", message(refused));
		assertFalse(storedData().getJSONArray("Product").toString().contains("Blocked"));

		// The pattern needs "Start timer" to appear before "Review timed products" in the history
		// text, so it checks the order the rules ran in.
		assertEquals("reviewed", call("POST", "/products", "{\"product\":{\"name\":\"Timed\",\"product_type\":{\"id\":1}}}").getJSONObject("product").getString("description"));
		assertTrue(storedData().getJSONArray("WorkFlowHistory").toString().matches(".*Start timer.*Review timed products.*"));

		// The request sends only a description, yet the stored NOTES must read edited, set by a
		// rule on update.
		call("PUT", "/products/2", "{\"product\":{\"description\":\"x\"}}");
		assertEquals("edited", storedRow("Product", "PRODUCTID", 2).getString("NOTES"));

		// Product 1 named Kept is refused trash with the rule's message and stays undeleted.
		assertEquals("A product named Kept may not be deleted.", message(call("DELETE", "/products/1/move_to_trash", null)));
		assertFalse(storedRow("Product", "PRODUCTID", 1).getBoolean("ISDELETED"));
		call("DELETE", "/products/2/move_to_trash", null);
		JSONObject trashed = storedRow("Product", "PRODUCTID", 2);
		assertTrue(trashed.getBoolean("ISDELETED"));
		assertEquals("trashed", trashed.getString("NOTES"));
		assertEquals(200, call("DELETE", "/products/2", null).getInt("http_status"));
		assertEquals(null, storedRow("Product", "PRODUCTID", 2));

		// In the bulk trash of 7, 8 and 1, product 1 is refused again and its NOTES stays null,
		// while 7 and 8 are trashed. The "Note trash" history then holds 2, 7 and 8 in that order,
		// and no rule logged entity 1.
		call("DELETE", "/products/move_to_trash", "{\"ids\":[7,8,1]}");
		assertTrue(storedRow("Product", "PRODUCTID", 1).isNull("NOTES") && storedRow("Product", "PRODUCTID", 8).getBoolean("ISDELETED"));
		assertEquals("trashed trashed", storedRow("Product", "PRODUCTID", 7).getString("NOTES") + " " + storedRow("Product", "PRODUCTID", 8).getString("NOTES"));
		assertEquals(List.of(2L, 7L, 8L), historyIds("Note trash"));
		assertFalse(historyIds(null).contains(1L));
		// A bulk delete of 7 and 1 removes 7, and the refused product 1 still gets no history row.
		call("DELETE", "/products", "{\"ids\":[7,1]}");
		assertEquals(null, storedRow("Product", "PRODUCTID", 7));
		assertFalse(historyIds(null).contains(1L));
	}

	@Test
	public void softwareRunsItsBaseRulesAndSeesHasAttachmentsWhileTheyRun() throws Exception {
		// The description "has attachments" shows the rules saw an attachments flag while they
		// ran, but the stored row has no HASATTACHMENTS column. The "Note base products" rule ran
		// once, for the new software id.
		JSONObject software = call("POST", "/software", "{\"software\":{\"name\":\"Base\",\"attachments\":[\"a.txt\"]}}");
		assertEquals(200, software.getInt("http_status"));
		assertEquals("has attachments", software.getJSONObject("software").getString("description"));
		assertEquals("base", software.getJSONObject("software").getString("notes"));
		assertFalse(storedRow("Software", "SOFTWAREID", software.getJSONObject("software").getLong("id")).has("HASATTACHMENTS"));
		assertEquals(List.of(software.getJSONObject("software").getLong("id")), historyIds("Note base products"));
		// A product named Base of type 1 comes back with notes base and vendor id 1.
		JSONObject product = call("POST", "/products", "{\"product\":{\"name\":\"Base\",\"product_type\":{\"id\":1}}}").getJSONObject("product");
		assertEquals("base 1", product.getString("notes") + " " + product.getJSONObject("vendor").getLong("id"));
	}

	@Test
	public void approvalRulesSeeTheApproverActOnlyForTheSystemUser() throws Exception {
		JSONObject approval = call("PUT", "/approvals/1", "{\"approval\":{\"status\":\"approved\"}}").getJSONObject("approval");
		assertEquals("acted on by the approver", approval.getString("comments"));
		assertEquals(1, approval.getJSONObject("action_by").getLong("id"));
		// With "2" passed as the fourth argument to call, the same approval update leaves comments
		// null, so the approver rule did not act.
		assertTrue(call("PUT", "/approvals/2", "{\"approval\":{\"status\":\"approved\"}}", "2").getJSONObject("approval").isNull("comments"));
	}

	@Test
	public void timersShowCriteriaReferencesOnlyWhenAsked() throws Exception {
		// similar compares the arrays ignoring key order. With transform_criteria the vendor value
		// is shown as its id and name, and without it as the bare stored id 1.
		JSONArray asked = call("GET", "/timers", "{\"transform_criteria\":true}").getJSONArray("timers").getJSONObject(0).getJSONArray("initiation_criteria");
		assertTrue(asked.similar(new JSONArray("[{\"field\":\"vendor\",\"condition\":\"is\",\"values\":[{\"id\":1,\"name\":\"Acme\"}]}]")));
		JSONArray stored = call("GET", "/timers", null).getJSONArray("timers").getJSONObject(0).getJSONArray("initiation_criteria");
		assertTrue(stored.similar(new JSONArray("[{\"field\":\"vendor\",\"condition\":\"is\",\"values\":[1]}]")));
	}
}
