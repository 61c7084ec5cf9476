/*
 * Sends POST requests to URLs built by Constants.URL.getAPI and turns each JSON reply into a call
 * to the subclass's success or failure. request goes through HttpUtils and post goes through
 * AsyncHttpClient with form params. Both hand the raw text to requestCallback, which expects an
 * object with "result", "content" and "code". Static helpers download an image, write it as PNG
 * into a folder, and report by toast on the UI thread. The static HttpUtils and the set of live
 * post handlers are shared by every instance.
 */
package net.quanotec.app.six.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.quanotec.app.six.R;
import net.quanotec.app.six.common.Constants;
import net.quanotec.app.six.utils.JsonDecoder;
import net.quanotec.utils.HttpUtils;
import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.http.ResponseInfo;
import net.quanotec.utils.http.callback.RequestCallBack;
import net.quanotec.utils.http.client.HttpRequest;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class API<T> {

	public abstract void success(T o);

	public abstract void failure(HttpException e, String msg);

	private static final String TAG = "API";
	private Context mContext;
	/**
	 * Static and replaced by each constructor, so all instances send through the HttpUtils created
	 * most recently.
	 */
	private static HttpUtils mHttpUtils;
	/**
	 * AsyncHttpResponseHandler reaches its callbacks through a weak reference only, so each posted
	 * handler is held here until it finishes, or a collection in between drops the answer.
	 */
	private static final Set<AsyncHttpResponseHandler> POSTS = Collections
			.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public API(Context context) {
		mContext = context;
		mHttpUtils = new HttpUtils();
	}

	/**
	 * type tells requestCallback how to decode the "content" field; a null failure msg from
	 * HttpUtils is passed on as an empty string.
	 */
	public void request(String action, String parame, int page, Map<String, Object> map, final Type type) {
		String url = Constants.URL.getAPI(action, parame, page, map);
		d(url);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				failure(e, msg == null ? "" : msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				requestCallback(responseInfo.result, type);
			}
		});
	}

	/**
	 * Example: {"result":true,"content":...} decodes content to type and calls success.
	 * {"result":false,"code":3} calls failure(null,"3"), then toasts ERROR_MAP's text for 3 if
	 * there is one. A reply that parses but is not a JSON object calls neither callback.
	 */
	private void requestCallback(String response, final Type type) {
		if (null != response) {
			// Malformed JSON, a missing field, and an exception thrown by success itself all land
			// in the catch, which toasts net_exception and calls failure, so failure can follow
			// success.
			try {
				d(response);
				// 创建解析器
				JsonParser parser = new JsonParser();
				// 初始化解析对象
				JsonElement element = parser.parse(response);
				// 验证对象类型
				if (element.isJsonObject()) {
					// 初始化响应数据对象并解析返回数据
					JSONObject responseObj = new JSONObject(response);
					if (null != responseObj && responseObj.getBoolean("result")) {
						String json = responseObj.getString("content");
						// When type is String, the content text is passed on unparsed; any other
						// type goes through JsonDecoder.
						T obj = type.equals(String.class) ? (T) json : (T) JsonDecoder.jsonToObject(json, type);
						if (obj != null) {
							success(obj);
						} else {
							// Unlike the other failure paths, msg here is null rather than empty.
							failure(null, null);
						}
					} else {
						// 服务器返回错误码
						int code = responseObj.getInt("code");
						d(code + "");
						failure(null, code + "");
						if (Constants.ERROR.ERROR_MAP.get(code) != null) {
							showText(Constants.ERROR.ERROR_MAP.get(code));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				showText(R.string.net_exception);
				failure(null, e.getMessage() == null ? "" : e.getMessage());
			}
		} else {
			d("no response");
			failure(null, "no response");
		}
	}

	/**
	 * PNG ignores the quality value of 100, and Base64.DEFAULT inserts line breaks into the
	 * output; null comes back only if the stream throws.
	 */
	public String getBitmapEncode(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try {
			baos.flush();
			baos.close();
			byte[] bitmapBytes = baos.toByteArray();
			byte[] encode = Base64.encode(bitmapBytes, Base64.DEFAULT);
			result = new String(encode);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads T from the direct superclass, so it works only on a subclass such as new
	 * API<List<String>>(ctx) {...}, which returns List<String>; a subclass that does not fill in T
	 * directly makes the cast throw ClassCastException.
	 */
	public Type getType() {
		return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	/**
	 * Uses the same URL scheme as request, with page 0 and no map, and sends params as the form
	 * body; an exception thrown while building or sending reports failure with "no response".
	 */
	public void post(String action, String parame, RequestParams params, final Type type) {
		try {
			String url = Constants.URL.getAPI(action, parame, 0, null);
			d(url);
			if (params != null) {
				d("params-->" + params.toString());
			}
			AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					super.onSuccess(statusCode, headers, content);
					requestCallback(content, type);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					d(error.getLocalizedMessage());
					failure(null, error.getMessage() == null ? "" : error.getMessage());
				}

				@Override
				public void onFinish() {
					// The client calls onFinish after success or failure, so removing the handler
					// here ends the strong reference kept in POSTS.
					POSTS.remove(this);
				}
			};
			// The handler is added before the post starts, so it is held even if a reply arrives
			// at once.
			POSTS.add(handler);
			mAsyncHttpClient.post(url, params, handler);
		} catch (Exception e) {
			failure(null, "no response");
			showText(R.string.net_exception);
			e.printStackTrace();
		}
	}

	/**
	 * The download runs on a new thread, and results return on the UI thread, so the context must
	 * be an Activity. The callback gets what=0 with the saved path, or what=1 after an
	 * IOException or when the image could not be saved.
	 */
	public static void downLoadImage(final Context context, final String path, final String target, final String fileName,
			final Handler.Callback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only the connect wait is bounded, at 5000 ms; no read timeout is set.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					InputStream inStream = conn.getInputStream();
					int length = conn.getContentLength();
					// 仅在响应给出内容长度时保存图片
					if (length != -1) {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[512];
						int remaining = length;
						int len;
						// Reads at most length bytes in chunks of up to 512 and stops early if the
						// stream ends; for length 1300 the reads are 512, 512 and 276.
						while (remaining > 0 && (len = inStream.read(buffer, 0, Math.min(buffer.length, remaining))) > 0) {
							out.write(buffer, 0, len);
							remaining -= len;
						}
						byte[] data = out.toByteArray();
						// decodeByteArray gives null for bytes that are not an image; write then
						// fails inside its try and returns null, and the IOException below reports
						// what=1.
						Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						final String result = write(bitmap, target, fileName);
						if (result == null)
							throw new IOException("not saved: " + fileName);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, context.getString(R.string.file_save_success, result), Toast.LENGTH_SHORT).show();
								if (callback != null) {
									Message msg = new Message();
									msg.what = 0;
									msg.obj = result;
									// The Handler is built here on the UI thread, so the callback
									// runs on that thread's looper after this Runnable returns.
									new Handler(callback).sendMessage(msg);
								}
							}
						});
					}
				} catch (IOException e) {
					e.printStackTrace();
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(context, context.getString(R.string.file_save_failur), Toast.LENGTH_SHORT).show();
							if (callback != null) {
								Message msg = new Message();
								msg.what = 1;
								new Handler(callback).sendMessage(msg);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Loads the image through ImageLoader, writes it on a new thread, and toasts the outcome on
	 * the UI thread; there is no callback, and the context must be an Activity.
	 */
	public static void downLoadPicture(final Context context, final String url, final String path, final String fileName) {
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Toast.makeText(context, R.string.file_save_failur, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final String result = write(loadedImage, path, fileName);
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (result != null && !result.isEmpty()) {
									Toast.makeText(context, context.getString(R.string.file_save_success, result), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, R.string.file_save_failur, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * Creates the folder if it is missing, writes the bitmap as PNG to path/fileName and returns
	 * that path; for example, "dir" and "a.png" give "dir/a.png". Any exception, such as a null
	 * bitmap or a folder that cannot be made, returns null.
	 */
	private static String write(Bitmap bitmap, String path, String fileName) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			File image = new File(path, fileName);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(image);
				fos.write(Bitmap2Bytes(bitmap));
				fos.flush();
				fos.close();
				return image.getPath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Drops null or empty text and does nothing without a context.
	 */
	public void showText(String text) {
		if (text != null && !text.isEmpty() && mContext != null) {
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showText(int id) {
		// The empty string is a spare format argument, so a resource without placeholders shows
		// unchanged.
		showText(id, "");
	}

	public void showText(int id, Object format) {
		if (mContext != null) {
			showText(mContext.getString(id, format));
		}
	}

	/**
	 * Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c"; null comes back only if UTF-8 were
	 * unsupported.
	 */
	public String getURLEncoder(String value) {
		String result = null;
		try {
			result = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The log helpers drop null messages, so callers can pass values such as getLocalizedMessage()
	 * without checking them.
	 */
	public void i(String msg) {
		if (msg != null) {
			Log.i(TAG, msg);
		}
	}

	public void d(String msg) {
		if (msg != null) {
			Log.d(TAG, msg);
		}
	}

	public void e(String msg) {
		if (msg != null) {
			Log.e(TAG, msg);
		}
	}
}
