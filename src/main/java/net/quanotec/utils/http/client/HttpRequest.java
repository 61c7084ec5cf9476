/*
 * Holds the methods whose names HttpUtils passes to setRequestMethod.
 */
package net.quanotec.utils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
