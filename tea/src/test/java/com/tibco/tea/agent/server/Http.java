/*
 * Each call sends one request through HttpURLConnection, reads the whole response body as UTF-8
 * and returns it together with the status. json() parses that body on demand.
 */
package com.tibco.tea.agent.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP calls for the tests, and a free port on 127.0.0.1.
 */
public final class Http {

	/**
	 * One shared mapper, also used by ServerConnectionTest to parse event batches.
	 */
	public static final ObjectMapper JSON = new ObjectMapper();

	public final int status;
	public final String body;

	private Http(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public JsonNode json() throws IOException {
		return JSON.readTree(body);
	}

	/**
	 * The socket closes on return, so the port is only known to be free at that moment; another
	 * process could take it before the agent binds.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	public static Http get(String url) throws IOException {
		return call("GET", url, null, null);
	}

	public static Http call(String method, String url, String contentType, byte[] content) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		// With no content, no body and no Content-Type are sent, as for the GET and DELETE calls.
		if (content != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(content);
			}
		}
		int status = connection.getResponseCode();
		// For statuses of 400 and above, including the agent's 499, getInputStream throws, so the
		// body is read from getErrorStream. That stream may be null, which leaves the body empty.
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, and the loop stops on any value that is
			// not positive.
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
		}
		return new Http(status, new String(bytes.toByteArray(), StandardCharsets.UTF_8));
	}

	public static Http json(String method, String url, String json) throws IOException {
		return call(method, url, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}
}
