package net.quanotec.utils.exception;

/**
 * A request that got no 2xx answer: the HTTP status, or the I/O error that stopped it.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
