package net.quanotec.utils.http.callback;

import net.quanotec.utils.exception.HttpException;
import net.quanotec.utils.http.ResponseInfo;

/**
 * Called back on the main thread when a request ends.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
