/*
 * Checks through the API that changes to a workstation's processors, hard disks and memory modules
 * update the summary columns of its SystemInfo row and write CI history. It also checks that a
 * CMDB parent maps to its workstation and that an implementation plan update deletes the answers
 * of other modules.
 */
package com.calvodex.sdpod.v3api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class HardwareTest extends APITestCase {

	private static JSONObject workstation(long id) throws Exception {
		return storedRow("SystemInfo", "WORKSTATIONID", id);
	}

	/** The number of CI history rows of the component table and operation. */
	private static long history(String component, String operation) throws Exception {
		// Counts every stored CIHistory row, whatever its workstation, so the figures include any
		// rows the test data starts with.
		return storedData().optJSONArray("CIHistory", new JSONArray()).toList().stream().map(row -> (Map<?, ?>) row)
				.filter(row -> component.equals(row.get("COMPONENT")) && operation.equals(row.get("OPERATION"))).count();
	}

	private static long add(String path, String entity, String data) throws Exception {
		// Sends the data wrapped under the entity key and returns the id from the server's answer.
		return call("POST", path, "{\"" + entity + "\":" + data + "}").getJSONObject(entity).getLong("id");
	}

	@Test
	public void processorsKeepTheWorkstationSummary() throws Exception {
		String path = "/workstations/12/workstation_processors";
		long first = add(path, "workstation_processor", "{\"name\":\"Xeon\",\"number_of_cores\":4}");
		assertEquals("Xeon", workstation(12).getString("PROCESSOR"));
		long second = add(path, "workstation_processor", "{\"name\":\"Xeon\",\"number_of_cores\":2}");
		long third = add(path, "workstation_processor", "{\"name\":\"Ryzen\",\"number_of_cores\":8}");
		// Each name is listed once, in order of first appearance (Xeon, then Ryzen); the count is
		// 3 and the cores add up to 4 + 2 + 8 = 14.
		assertEquals("Xeon,Ryzen 3 14", workstation(12).getString("PROCESSOR") + " " + workstation(12).getLong("PROCESSORCOUNT") + " " + workstation(12).getLong("PROCESSORCORECOUNT"));
		call("PUT", path + "/" + first, "{\"workstation_processor\":{\"number_of_cores\":1}}");
		// Lowering the first processor from 4 cores to 1 gives 1 + 2 + 8 = 11.
		assertEquals(11, workstation(12).getLong("PROCESSORCORECOUNT"));

		call("DELETE", path, "{\"ids\":[" + first + "," + second + "," + third + "]}");
		JSONObject summary = workstation(12);
		// With no processors left, the name becomes empty and the count becomes 0, while the core
		// count column is removed altogether.
		assertEquals("", summary.getString("PROCESSOR"));
		assertEquals(0, summary.getLong("PROCESSORCOUNT"));
		assertFalse(summary.has("PROCESSORCORECOUNT"));
		assertEquals(3, history("ProcessorInfo", "Insert"));
		assertEquals(3, history("ProcessorInfo", "Delete"));
	}

	@Test
	public void disksAndMemoryModulesKeepSpaceAndFreeSlots() throws Exception {
		long disk = add("/workstations/12/workstation_hard_disks", "workstation_hard_disk", "{\"name\":\"SSD\",\"capacity\":500}");
		call("PUT", "/workstations/12/workstation_hard_disks/" + disk, "{\"workstation_hard_disk\":{\"capacity\":300}}");
		// The disk space follows the update to 300 instead of keeping the 500 it was added with.
		assertEquals(300, workstation(12).getLong("DISKSPACE"));
		call("DELETE", "/workstations/12/workstation_hard_disks/" + disk, null);
		assertFalse(workstation(12).has("DISKSPACE"));
		assertEquals(1, history("HardDiskInfo", "Delete"));

		add("/workstations/12/workstation_memory_modules", "workstation_memory_module", "{\"name\":\"DIMM\"}");
		// The first module leaves one free slot on workstation 12; after the second, the column is
		// removed rather than set to 0.
		assertEquals(1, workstation(12).getLong("FREESLOTS"));
		add("/workstations/12/workstation_memory_modules", "workstation_memory_module", "{\"name\":\"DIMM\"}");
		assertFalse(workstation(12).has("FREESLOTS"));
		add("/workstations/13/workstation_memory_modules", "workstation_memory_module", "{\"name\":\"DIMM\"}");
		assertFalse(workstation(13).has("FREESLOTS"));
		// Memory modules write no insert history, unlike the processor adds above.
		assertEquals(0, history("MemoryModuleInfo", "Insert"));
	}

	@Test
	public void aCmdbParentMapsItsCiToTheWorkstation() throws Exception {
		add("/cmdb_workstations/100/workstation_processors", "workstation_processor", "{\"name\":\"Epyc\",\"number_of_cores\":16}");
		assertEquals("Epyc", workstation(13).getString("PROCESSOR"));
		// The history row records the CMDB CI id 100, not the workstation id 13.
		assertEquals(100, storedRow("CIHistory", "HISTORYID", 1).getLong("CIID"));
		assertEquals(1, call("GET", "/cmdb_workstations/100/workstation_processors", null).getJSONArray("workstation_processors").length());
	}

	@Test
	public void anImplPlanUpdateDeletesTheAnswersOfOtherModules() throws Exception {
		call("PUT", "/impl_plans/1", "{\"impl_plan\":{\"modules\":[\"a\"]}}");
		assertEquals(null, storedRow("ImplementationPlan_answers", "ANSWERID", 2));
		// Only answer 2 is deleted; answers 1 and 3 stay.
		assertTrue(storedRow("ImplementationPlan_answers", "ANSWERID", 1) != null && storedRow("ImplementationPlan_answers", "ANSWERID", 3) != null);
		call("PUT", "/impl_plans/1", "{\"impl_plan\":{\"modules\":[]}}");
		// An empty module list leaves a single answer row.
		assertEquals(1, storedData().getJSONArray("ImplementationPlan_answers").length());
	}
}
