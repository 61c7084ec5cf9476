/*
 * Each send starts a fresh thread that opens an HttpURLConnection with the given method's name,
 * reads the status and, for a 2xx, the whole body. Success and both failure paths reach the
 * callback only through mHandler. The failure paths share fail, which does that post.
 */
package net.quanotec.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.http.ResponseInfo;
import net.quanotec.utils.http.callback.RequestCallBack;
import net.quanotec.utils.http.client.HttpRequest;

/**
 * Sends a request off the main thread and calls back on the main thread: onSuccess with the body
 * of a 2xx answer, read as UTF-8, else onFailure with the status or the I/O error.
 */
public class HttpUtils {

	/**
	 * Milliseconds, used for both connecting and reading. A stalled server raises an IOException
	 * after 15 s, which the catch turns into onFailure.
	 */
	private static final int TIMEOUT = 15000;

	/**
	 * Bound to the main Looper, so every posted Runnable runs on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void send(final HttpRequest.HttpMethod method, final String url,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					int status = conn.getResponseCode();
					// Integer division keeps only the hundreds digit. 204 / 100 = 2 passes. 301 /
					// 100 = 3 fails with the message "HTTP 301" and no cause.
					if (status / 100 != 2) {
						conn.disconnect();
						fail(new HttpException("HTTP " + status, null), callBack);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
					in.close();
					conn.disconnect();
					// Decoded only after the whole stream is buffered, so a multi-byte character
					// split across two 1024-byte reads is still joined.
					final String body = out.toString("UTF-8");
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (IOException e) {
					fail(new HttpException(e.getMessage(), e), callBack);
				}
			}
		}).start();
	}

	private void fail(final HttpException error, final RequestCallBack<String> callBack) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
