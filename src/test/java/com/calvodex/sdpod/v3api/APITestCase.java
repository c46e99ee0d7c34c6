/*
 * Base class for tests that call a real server over HTTP against a JSON data file. Before each
 * test the file is overwritten from test-data.json and reloaded, so one test's writes never reach
 * the next. The file and the server are static and are created by the first test only, and the
 * helpers read the file directly to check what was stored.
 */
package com.calvodex.sdpod.v3api;

import com.adventnet.persistence.DataAccess;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

/**
 * Calls the server over HTTP, on fresh test data for each test.
 */
public abstract class APITestCase {
	private static Path dataFile;
	private static HttpServer server;

	@Before
	public void resetData() throws Exception {
		if (dataFile == null) {
			dataFile = Files.createTempFile("v3api-data", ".json");
			// The temp file's path is published in this property before the server is started.
			System.setProperty("data.file", dataFile.toString());
		}
		// Copying before DataAccess.load makes the reload see the fresh data; REPLACE_EXISTING
		// lets the same file be reused for every test.
		Files.copy(APITestCase.class.getResourceAsStream("/test-data.json"), dataFile, StandardCopyOption.REPLACE_EXISTING);
		if (server == null) {
			// Port 0 lets the system pick a free port; call reads the real port back from the
			// server's address.
			server = APIServer.start(0);
		}
		DataAccess.load();
	}

	/** The answer to the call, with its HTTP status under "http_status". */
	protected static JSONObject call(String method, String path, String inputData) throws Exception {
		return call(method, path, inputData, null);
	}

	protected static JSONObject call(String method, String path, String inputData, String authtoken) throws Exception {
		String form = inputData == null ? "" : "input_data=" + URLEncoder.encode(inputData, StandardCharsets.UTF_8);
		// For every method, including POST and PUT, the input travels as the input_data query
		// parameter and the body stays empty.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3" + path + "?" + form)).method(method, HttpRequest.BodyPublishers.noBody());
		if (authtoken != null) {
			request.header("authtoken", authtoken);
		}
		HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
		return new JSONObject(response.body()).put("http_status", response.statusCode());
	}

	protected static JSONObject storedData() throws Exception {
		return new JSONObject(Files.readString(dataFile));
	}

	/** Stores the rows as the table's and loads the data again. */
	protected static void replaceTable(String table, String rows) throws Exception {
		// Replaces the whole table rather than single rows; the next test's reset restores the
		// original.
		Files.writeString(dataFile, storedData().put(table, new JSONArray(rows)).toString());
		DataAccess.load();
	}

	/** The stored row of the table whose id column holds the id, or null. */
	protected static JSONObject storedRow(String table, String idColumn, long id) throws Exception {
		for (Object row : storedData().optJSONArray(table, new JSONArray())) {
			// Every row of the table must hold the id column, because getLong throws otherwise.
			if (((JSONObject) row).getLong(idColumn) == id) {
				return (JSONObject) row;
			}
		}
		return null;
	}
}
