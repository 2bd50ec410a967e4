package cn.com.talletia.android.logmanager;

import android.os.AsyncTask;

/**
 * 日志上传任务的基类
 */
public abstract class TaskExecutor<P, G, R> extends AsyncTask<P, G, R> {
}
