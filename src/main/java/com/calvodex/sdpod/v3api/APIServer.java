/*
 * Runs a local HTTP server that turns each /api/v3/ call into an APIRequest and writes its answer
 * as JSON. start loads the tables before binding; handle then parses the path with toRequest,
 * executes the request, and maps the response's final status to HTTP 200 or 400. An exception
 * thrown while parsing or executing becomes a failure message instead, sent with status 400.
 */
package com.calvodex.sdpod.v3api;

import com.adventnet.persistence.DataAccess;
import com.calvodex.sdpod.v3api.entity.Entity;
import com.calvodex.sdpod.v3api.entity.Field;
import com.calvodex.sdpod.v3api.handler.NavigationInfo;
import com.calvodex.sdpod.v3api.message.EntityMessages;
import com.calvodex.sdpod.v3api.message.MessageType;
import com.calvodex.sdpod.v3api.utils.APIFrameworkUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves /api/v3/ on 127.0.0.1 at the "port" setting (8080), over the "data.file" tables.
 */
public class APIServer {
	/**
	 * Last path segments that name a convenience operation rather than an entity or an id.
	 */
	private static final List<String> CONVENIENCE_OPERATIONS = List.of("_metainfo", "allowed_values", "move_to_trash");
	/**
	 * A method with no entry here, such as PATCH, leaves the operation null, and the path is then
	 * rejected.
	 */
	private static final Map<String, EntityOperation> OPERATIONS = Map.of("GET", EntityOperation.GET, "POST", EntityOperation.ADD, "PUT", EntityOperation.UPDATE, "DELETE", EntityOperation.DELETE);

	public static void main(String[] args) throws IOException {
		// Integer.getInteger reads the system property port and falls back to 8080 when it is
		// unset or not a number.
		HttpServer server = start(Integer.getInteger("port", 8080));
		System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/api/v3/");
	}

	public static HttpServer start(int port) throws IOException {
		DataAccess.load();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/api/v3/", APIServer::handle);
		server.start();
		return server;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		int status = 400;
		JSONObject answer;
		try {
			APIRequest request = toRequest(exchange).execute();
			status = request.er.getFinalStatus() == MessageType.SUCCESS ? 200 : 400;
			answer = request.er.getResultJSON(request.operation);
		}
		catch (Exception e) {
			EntityMessages messages = new EntityMessages();
			// Any other exception, such as NumberFormatException from a non-numeric id segment or
			// authtoken, is reported as code 4000.
			messages.addFailure(e instanceof SDPAPIException ? (SDPAPIException) e : new SDPAPIException(4000));
			answer = new JSONObject().put("response_status", messages.toJSON());
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static APIRequest toRequest(HttpExchange exchange) throws IOException, SDPAPIException {
		// Strips the prefix: for /api/v3/requests/5/notes the path becomes /requests/5/notes, and
		// the segments are requests, 5 and notes.
		String path = exchange.getRequestURI().getPath().substring("/api/v3".length());
		List<String> segments = new ArrayList<>(Arrays.asList(path.substring(1).split("/")));
		String convenience = CONVENIENCE_OPERATIONS.contains(segments.get(segments.size() - 1)) ? segments.remove(segments.size() - 1) : null;
		// The field name is taken only when a segment precedes it: for
		// /requests/5/status/allowed_values the segments end as requests and 5, and the field is
		// status.
		String fieldName = "allowed_values".equals(convenience) && segments.size() > 1 ? segments.remove(segments.size() - 1) : null;
		Entity entity = null;
		Long id = null;
		NavigationInfo navigationInfo = null;
		// Walks entity/id pairs, wrapping the previous entity and id as the parent of the next;
		// the loop stops early once a plural is unknown, which leaves entity null.
		for (int i = 0; i < segments.size() && (i == 0 || entity != null); i += 2) {
			navigationInfo = entity == null ? null : new NavigationInfo(entity, id, null, navigationInfo);
			entity = Entity.getByPlural(segments.get(i));
			id = i + 1 < segments.size() ? Long.valueOf(segments.get(i + 1)) : null;
		}
		Field field = entity == null || fieldName == null ? null : entity.getHandlerInstance().getField(fieldName);
		EntityOperation operation = OPERATIONS.get(exchange.getRequestMethod());
		if (entity == null || operation == null || ("allowed_values".equals(convenience) && (field == null || (field.getRefEntity() == null && !field.isDynamicField())))) {
			throw new SDPAPIException("api.path.invalid", exchange.getRequestMethod() + " " + path, 4007, null);
		}
		// For allowed_values the request is aimed at the entity whose rows are the values, with
		// the original entity, id and field as its navigation; dynamic fields list option rows.
		if (field != null) {
			navigationInfo = new NavigationInfo(entity, id, field, null);
			entity = field.isDynamicField() ? Entity.getByName("option") : field.getRefEntity();
			id = null;
		}
		// input_data may come from the body or the query string; the body comes first, so its
		// value wins when both carry one.
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "&" + exchange.getRequestURI().getRawQuery();
		JSONObject input = new JSONObject(Arrays.stream(form.split("&")).filter(p -> p.startsWith("input_data=")).findFirst().map(p -> URLDecoder.decode(p.substring(11), StandardCharsets.UTF_8)).orElse("{}"));
		// Stand-in for sign-in, which is not rebuilt: the authtoken header is taken as the caller's user id.
		String authtoken = exchange.getRequestHeaders().getFirst("authtoken");
		Long userId = authtoken == null ? null : Long.valueOf(authtoken);
		// A DELETE with no id in the path counts as bulk and takes its ids from input_data.
		return new APIRequest(operation, entity, navigationInfo, new InputData(input, id), convenience, userId, field != null ? path : APIFrameworkUtil.getPath(navigationInfo, entity, convenience, null), operation == EntityOperation.DELETE && id == null, false);
	}
}
