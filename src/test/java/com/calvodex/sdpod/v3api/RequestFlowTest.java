/*
 * Runs the basic request cycle over HTTP: listing, getting, adding, updating and deleting
 * currencies, keeping sub-entities under their parent workstation, and a bulk delete in which one
 * id fails.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class RequestFlowTest extends APITestCase {

	@Test
	public void listsGetsAddsUpdatesAndDeletesAnEntity() throws Exception {
		assertEquals(4, call("GET", "/currencies", null).getJSONArray("currencies").length());
		assertEquals("Euro", call("GET", "/currencies/2", null).getJSONObject("currency").getString("name"));
		// The vendor's currency comes back as a nested object carrying the referred currency's
		// name.
		assertEquals("US Dollar", call("GET", "/vendors/1", null).getJSONObject("vendor").getJSONObject("currency").getString("name"));
		JSONObject added = call("POST", "/currencies", "{\"currency\":{\"name\":\"Pound\",\"frequent\":\"true\"}}").getJSONObject("currency");
		// The new row takes the next id after the four currencies of the test data, and the string
		// "true" comes back as a boolean.
		assertEquals(5, added.getLong("id"));
		assertTrue(added.getBoolean("frequent"));
		// The update sends only the symbol, and the name stays as it was added.
		assertEquals("Pound", call("PUT", "/currencies/5", "{\"currency\":{\"symbol\":\"GBP\"}}").getJSONObject("currency").getString("name"));
		// Index 4 is the fifth stored row, the one just added.
		assertEquals("GBP", storedData().getJSONArray("Currency").getJSONObject(4).getString("SYMBOL"));
		assertEquals(200, call("DELETE", "/currencies/5", null).getInt("http_status"));
		assertEquals(4, storedData().getJSONArray("Currency").length());
		assertEquals(400, call("GET", "/currencies/5", null).getInt("http_status"));
	}

	@Test
	public void subEntitiesStayUnderTheirParent() throws Exception {
		assertEquals("Xeon", call("GET", "/workstations/10/workstation_processors", null).getJSONArray("workstation_processors").getJSONObject(0).getString("name"));
		long id = call("POST", "/workstations/11/workstation_processors", "{\"workstation_processor\":{\"name\":\"Ryzen\"}}").getJSONObject("workstation_processor").getLong("id");
		// Index 1 of ProcessorInfo is the new row, tied to parent 11 taken from the path.
		assertEquals(11, storedData().getJSONArray("ProcessorInfo").getJSONObject(1).getLong("WORKSTATIONID"));
		assertEquals(1, call("GET", "/workstations/11/workstation_processors", null).getJSONArray("workstation_processors").length());
		// Asking for a processor under the wrong parent answers 400, and so does an unknown
		// parent.
		assertEquals(400, call("GET", "/workstations/10/workstation_processors/" + id, null).getInt("http_status"));
		assertEquals(400, call("GET", "/workstations/99/workstation_processors", null).getInt("http_status"));
	}

	@Test
	public void aFailedDeleteAnswersItsIdWithTheMessage() throws Exception {
		JSONObject answer = call("DELETE", "/currencies", "{\"ids\":[3,99]}");
		// The whole call answers 400 when any id fails, yet the statuses still list each id in
		// order.
		assertEquals(400, answer.getInt("http_status"));
		JSONArray statuses = answer.getJSONArray("response_status");
		assertEquals("success", statuses.getJSONObject(0).getString("status"));
		assertEquals(99, statuses.getJSONObject(1).getLong("id"));
		JSONObject message = statuses.getJSONObject(1).getJSONArray("messages").getJSONObject(0);
		assertEquals(4007, message.getInt("status_code"));
		assertEquals("No such currency.", message.getString("message"));
		// Id 3 is deleted despite the failure of id 99: four currencies less one.
		assertEquals(3, storedData().getJSONArray("Currency").length());
	}
}
