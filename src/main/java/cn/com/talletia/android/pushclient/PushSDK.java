/*
 * Wraps a bound Android push service behind a process-wide singleton and forwards register,
 * unregister, registration query, channel-status and send calls to it over IPC. The binder proxy
 * lives in mPushService, which only the ServiceConnection callbacks set on connect and clear on
 * disconnect. Each forwarding method checks that proxy first; when it is null, the method starts a
 * bind and returns false (or nothing) at once, so the first call after creation or a disconnect
 * fails and callers must retry once the connection arrives. The bind intent's category comes from
 * PushManager's environment.
 */
package cn.com.talletia.android.pushclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.pushclient.model.PushMessage;
import cn.com.talletia.android.pushclient.service.IPushService;

public class PushSDK {

	private static final String TAG = PushSDK.class.getSimpleName();
	
	private IPushService mPushService;
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static PushSDK instance = null;
	private Context context;
	/**
	 * Static and set together with the singleton; bindService reads its push environment to choose
	 * the intent category.
	 */
	private static PushManager pushManager = null;
	
	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static PushSDK getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context rather than the caller's component, so the singleton
			// does not tie itself to one activity or service.
			instance = new PushSDK(context.getApplicationContext());
			pushManager = PushManager.getInstance(context.getApplicationContext());
		}
		
		return instance;
	}

	private PushSDK(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the service's own answer when bound; returns false when not yet bound, and also when
	 * the remote call throws, after logging it.
	 */
	public synchronized boolean register(String userId, String appId, String packageName) {
		try {
			if (mPushService==null){
				Log.i(TAG,"mPushService is  null , try to bind mPushService");
				bindService();
				return false;
			}
			
			return mPushService.register(null, userId, appId,packageName);
		} catch (Exception e) {
			Log.e(TAG,"register error",e);
		}
		return false;
	}
	
	public void bindService(){
		
		try {
			Intent pushServiceIntent = new Intent("cn.com.talletia.emm.push.service.action.PUSH_SERVICE");
			pushServiceIntent.addCategory(pushManager.getPushEnv());
			// BIND_AUTO_CREATE starts the service if needed; the connection is delivered later to
			// conn, so mPushService is still null when this returns.
			context.bindService(pushServiceIntent, conn, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		    Log.w(TAG, "bindService error", e);
		}
	}

	public void unbindService() {
		try {
			Intent pushServiceIntent = new Intent("cn.com.talletia.emm.push.service.action.PUSH_SERVICE");
			pushServiceIntent.addCategory(pushManager.getPushEnv());
			context.unbindService(conn);
		} catch (Exception e) {
			Log.w(TAG, "unbindService error");
		}
	}
	
	/**
	 * Same contract as register: false when unbound or when the remote call throws, because rtn
	 * keeps its initial false.
	 */
	public synchronized boolean unregister(String userId, String appId, String packageName) {
		boolean rtn = false;
		
		if (mPushService==null){
			Log.i(TAG,"mPushService is  null , try to bind mPushService");
			bindService();
			return false;
		}
		try {
			rtn = mPushService.unregister(null, userId, appId, packageName);
		} catch (Exception e) {
			Log.e(TAG,"unregister error",e);
		}
		return rtn;
	}
	
	public synchronized boolean hasRegister(String userId, String appId, String packageName){
		try {
			if (mPushService==null){
				Log.i(TAG,"mPushService is  null , try to bind mPushService");
				bindService();
				return false;
			}
			
			return mPushService.queryRegister(null, userId, appId, packageName);
		} catch (Exception e) {
			Log.e(TAG,"unregister error",e);
		}
		return false;
		
	}
	
	public synchronized boolean isChannelOpen() {
		try {
			
		    if (mPushService==null){
			    Log.i(TAG,"mPushService is  null , try to bind mPushService");
			    bindService();
			    return false;
		    }
			return mPushService.isChannelOpen(null);
		} catch (Exception e) {
			Log.e(TAG,"isChannelOpen error",e);
		}
		return false;
	}
	
	public synchronized void sendMessage(String userId , String appId , String toAppId , PushMessage msg) {
	    try {
			if (mPushService==null){
				Log.i(TAG,"mPushService is  null , try to bind mPushService");
				bindService();
				return;
			}
			
			mPushService.sendMessage(null ,userId , appId, toAppId , msg);
		} catch (Exception e) {
			Log.e(TAG,"sendMessage error",e);
		}
	}

	/**
	 * Single connection object shared by bindService and unbindService; its callbacks are the only
	 * place the binder proxy is set or cleared.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.v(TAG,"onServiceDisconnected");
			// Clearing the proxy makes the next forwarding call rebind instead of calling a dead
			// binder.
			mPushService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.v(TAG,"onServiceConnected");
			// Stub.asInterface turns the raw IBinder into an IPushService proxy used by every
			// forwarding method.
			mPushService = IPushService.Stub.asInterface(service);
		}
	};

	public Context getContext() {
		return context;
	}

	/**
	 * Replaces the context used by later bindService and unbindService calls.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
