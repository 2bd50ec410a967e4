/*
 * Runs BaseAsyncTask subclasses through AsyncTaskManager.execute and records, in one shared list,
 * what the background step and the success hook do. finish polls the task's status until it is
 * finished, idling the main looper between short sleeps so the post-execute hook can run.
 */
package cn.com.talletia.android.common.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.AsyncTask;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskManagerTest {

	private final List<Object> results = new ArrayList<Object>();

	private class Task extends BaseAsyncTask<Object, Object, Object> {
		private final boolean fail;

		Task(boolean fail) {
			super(RuntimeEnvironment.getApplication(), false);
			this.fail = fail;
		}

		@Override
		protected BaseAsyncTaskResult<Object> doInBackgroundInner(Object... params) throws Throwable {
			if (fail) {
				throw new Exception("fails");
			}
			// When no arguments are given, the first test expects 0 to be recorded here as
			// params[0].
			results.add(params[0]);
			return new BaseAsyncTaskResult<Object>();
		}

		@Override
		protected void onPostExecuteSuccess(BaseAsyncTaskResult<Object> result) {
			results.add("success");
		}
	}

	private static void finish(BaseAsyncTask<?, ?, ?> task) throws InterruptedException {
		while (task.getStatus() != AsyncTask.Status.FINISHED) {
			// The post-execute hook is posted to the main looper, which Robolectric does not run
			// by itself, so it is idled on every pass until the task reaches FINISHED.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void runsTheTaskToItsSuccessHook() throws Exception {
		finish(AsyncTaskManager.execute(new Task(false)));
		finish(AsyncTaskManager.execute(new Task(false), "param"));
		assertEquals("[0, success, param, success]", results.toString());
	}

	@Test
	public void aThrowingTaskSkipsTheSuccessHook() throws Exception {
		// The thrown exception must keep onPostExecuteSuccess from running, so no success entry
		// appears.
		finish(AsyncTaskManager.execute(new Task(true)));
		assertFalse(results.contains("success"));
	}
}
