// Stand-in for the public API: a loopback HTTP server that answers each POST with the JSON it got, query added.
package com.bt.signservice.stubs;

import java.io.IOException;
import java.net.*;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PublicApiStub {
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			JSONObject answer = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					String[] parts = pair.split("=", 2);
					answer.put(URLDecoder.decode(parts[0], UTF_8), URLDecoder.decode(parts[1], UTF_8));
				}
			}
			byte[] out = answer.toString().getBytes(UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return server;
	}
}
