package net.quanotec.utils.http;

/**
 * The answer of a request.
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
