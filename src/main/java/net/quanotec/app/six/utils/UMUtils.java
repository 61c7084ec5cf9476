/*
 * Abstract base that initializes ShareSDK when constructed and offers platform authorization plus
 * toast helpers built on the stored context. It declares Handler.Callback and
 * PlatformActionListener but leaves their methods to subclasses. authoriztion sends only a
 * successful result back through OnCallBackListener.
 */
package net.quanotec.app.six.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

@SuppressLint("NewApi")
public abstract class UMUtils implements Handler.Callback, PlatformActionListener {
    protected Context mContext;

    public UMUtils(Context context) {
        mContext = context;
        // 通过APPKEY 初始化ShareSDK
        ShareSDK.initSDK(context, "APP_KEY");
    }

    /**
     * 授权
     */
    public void authoriztion(String name, final OnCallBackListener callBackListener) {
        // The platform is looked up by the name the caller passes, using the context saved by the
        // constructor.
        Platform platform = ShareSDK.getPlatform(mContext, name);
        // Only a completed authorization reaches callBackListener. Errors and cancellations return
        // without any callback, and a null listener is allowed.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (callBackListener != null) {
                    callBackListener.onCallBack(platform, i, hashMap);
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        // The listener is attached before authorize() is called, so the completion result is
        // routed to it.
        platform.authorize();
    }

    public void showToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The resource id is resolved to text through mContext, then shown by the String overload.
     */
    public void showToast(int res) {
        showToast(mContext.getString(res));
    }

    public interface OnRegisterListener {
        void onCallBack(String telphone, String password);
    }

    public interface OnLoginCallBackListener {
        void onCallBack();
    }

    public interface OnCallBackListener {
        void onCallBack(Platform platform, int i, HashMap<String, Object> hashMap);
    }
}
