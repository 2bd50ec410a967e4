/*
 * Starts a BaseAsyncTask through its execute method, passing either the caller's arguments or,
 * when none are given, a single placeholder argument 0.
 */
package cn.com.talletia.android.common.asynctask;

public class AsyncTaskManager {
	private static final Integer NONE_PARAMS = 0;

    public static BaseAsyncTask execute(
            BaseAsyncTask asyncTask) {
        Object[] params = new Object[] { NONE_PARAMS };
        return (BaseAsyncTask) asyncTask.execute(params);

    }

    public static BaseAsyncTask execute(
            BaseAsyncTask asyncTask, Object... params) {
        return (BaseAsyncTask) asyncTask.execute(params);

    }

}
