/*
 * Handler base that holds its context only through a weak reference, so the handler does not keep
 * the context alive; getContext returns null once the context has been collected.
 */
package cn.com.talletia.android.app.common.handler;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 基础处理类
 * 
 */
public class BaseHandler extends Handler {
    private static final String TAG = BaseHandler.class.getSimpleName();
    // handler引用上下文对象
    private WeakReference<Context> mContextRef;

    public BaseHandler(Context context) {
        this.mContextRef = new WeakReference<Context>(context);
    }

    /**
     * 
     * 获取上下文
     * @return 上下文对象
     */
    public Context getContext() {
        return mContextRef.get();
    }

}
