/*
 * Posts a JSON body and returns the response body as text. The parameters are URL-encoded and
 * added to the query string, and org.json's JSONObject(Object) turns the body into JSON by reading
 * its bean getters. A single HttpClient is reused for every call.
 */
package com.bt.signservice.service;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.*;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PostMethodApi<T> {
	private final HttpClient client = HttpClient.newHttpClient();

	public String postHttpsRequest(String url, T body, Map<String, String> parameters)
			throws IOException, InterruptedException {
		// For example, {a=1, b=x y} becomes a=1&b=x+y, in the map's iteration order. An empty map
		// leaves url unchanged, and a null key or value throws.
		String query = parameters.entrySet().stream()
				.map(p -> URLEncoder.encode(p.getKey(), UTF_8) + "=" + URLEncoder.encode(p.getValue(), UTF_8))
				.collect(Collectors.joining("&"));
		if (!query.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpRequest request = HttpRequest.newBuilder(URI.create(url))
				.header("Content-Type", "application/json; charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(new JSONObject(body).toString(), UTF_8)).build();
		// The status code is not checked, so an error page comes back as an ordinary body. A
		// refused connection throws IOException.
		return client.send(request, HttpResponse.BodyHandlers.ofString(UTF_8)).body();
	}
}
