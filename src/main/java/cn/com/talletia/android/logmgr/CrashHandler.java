/*
 * Process-wide uncaught-exception hook kept as a singleton. init must run before any crash,
 * because uncaughtException uses the context and LogManager it stores. On a crash it logs first,
 * shows a toast from a new looper thread, then waits two seconds and passes the exception to the
 * handler that was installed before.
 */
package cn.com.talletia.android.logmgr;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * 未捕获异常处理：写崩溃日志，提示用户，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context context;
	private LogManager logManager;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context, LogManager logManager) {
		this.context = context;
		this.logManager = logManager;
		// Without this guard, a second init would store this object as its own previous handler
		// and call itself forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		logManager.logCrash(ex);
		new Thread() {
			@Override
			public void run() {
				// Toast needs a Looper on its thread, and the crashed thread can't supply one.
				// Looper.loop keeps this helper thread alive while the toast shows.
				Looper.prepare();
				Toast.makeText(context, LogManager.getCrashToastHint(), Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		// With no previous handler, the method returns once the toast thread starts.
		if (defaultHandler != null) {
			try {
				// 留出显示提示的时间，原处理器通常会结束进程
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
