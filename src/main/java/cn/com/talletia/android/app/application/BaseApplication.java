/*
 * Holds the process-wide services that screens and fragments reach through getInstance. The
 * constructor records the single instance, and onCreate then builds the resource manager, the file
 * storage and the speech engine in that order. All resource lookups go through getResourceManager,
 * which builds the manager on first use. Event-bus calls ignore null and skip repeated
 * registration, background work goes to one shared thread pool, and the online mode is read from
 * shared preferences on every request.
 */
package cn.com.talletia.android.app.application;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.speech.tts.TextToSpeech;

import cn.com.talletia.android.app.activity.ActivityManager;
import cn.com.talletia.android.app.activity.BaseActivity;
import cn.com.talletia.android.common.constants.CommonConstants;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.eventbus.ZteEventBus;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.resource.BaseResource;
import cn.com.talletia.android.resource.ResourceManager;
import cn.com.talletia.android.resource.SkinResource;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the app's Application (named in the manifest): the event bus, the current activity,
 * the activity stack, the skinned resources, background runnables, speech and the file storage.
 */
public class BaseApplication extends Application {

	private static final String TAG = BaseApplication.class.getSimpleName();

	/**
	 * Set in the constructor, so it is non-null from the moment the framework creates the
	 * application, before onCreate runs.
	 */
	private static BaseApplication instance;

	protected ResourceManager resourceManager;

	protected FileStorageManager fileStorageManager;

	/** The resources handed out while the ResourceManager is being built. */
	private BaseResource baseResource;

	private BaseActivity currentActivity;

	/**
	 * A cached pool creates threads as needed and reuses idle ones, with no limit on how many run
	 * at once.
	 */
	private ExecutorService executorService = Executors.newCachedThreadPool();

	private TextToSpeech textToSpeech;

	/**
	 * Set by the engine's init callback; it stays false until then, and also when init fails.
	 */
	private boolean textToSpeechReady = false;

	public BaseApplication() {
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initResourceManager();
		initFileStorageManager();
		initTextToSpeech();
	}

	protected void initResourceManager() {
		// Called only for its side effect of building the ResourceManager.
		getResources();
	}

	protected void initFileStorageManager() {
		// Guarded so that a subclass which set the field first keeps its own instance.
		if (fileStorageManager == null) {
			fileStorageManager = new FileStorageManager(this);
		}
	}

	protected void initTextToSpeech() {
		textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				textToSpeechReady = status == TextToSpeech.SUCCESS;
			}
		});
	}

	/**
	 * The ResourceManager asks the application for its resources while it is built, so the
	 * BaseResource it wraps is returned until then.
	 */
	@Override
	public BaseResource getResources() {
		if (resourceManager == null) {
			// A call made while the ResourceManager constructor is still running lands here,
			// because baseResource is set but resourceManager is not yet. It gets the bare
			// BaseResource instead of building a second one.
			if (baseResource != null) {
				return baseResource;
			}
			// Display metrics and configuration come from the framework's resources through super,
			// never from this override.
			baseResource = new BaseResource(this, getAssets(), super.getResources().getDisplayMetrics(),
					super.getResources().getConfiguration());
			resourceManager = new ResourceManager(this, baseResource);
		}
		// Once the manager is built, every call returns the manager's base resource.
		return resourceManager.getBaseResource();
	}

	public ResourceManager getResourceManager() {
		// Called first so that the manager exists before it is returned.
		getResources();
		return resourceManager;
	}

	public SkinResource getSkinResource() {
		return getResourceManager().getSkinResource();
	}

	public ActivityManager getActivityManager() {
		return ActivityManager.getInstance();
	}

	public BaseActivity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(BaseActivity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public FileStorageManager getFileStorageManager() {
		return fileStorageManager;
	}

	public void registerEventBus(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		// Registration is skipped when the subscriber is already on the bus, so repeated calls
		// from onResume do not register it twice.
		if (!ZteEventBus.isRegistered(subscriber)) {
			Log.i(TAG, subscriber.getClass().getSimpleName() + " register EventBus...");
			ZteEventBus.register(subscriber);
		}
	}

	public void unregisterEventBus(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		// A subscriber that is not registered is left alone.
		if (ZteEventBus.isRegistered(subscriber)) {
			Log.i(TAG, subscriber.getClass().getSimpleName() + " unregister EventBus...");
			ZteEventBus.unregister(subscriber);
		}
	}

	public void postEvent(Object event) {
		ZteEventBus.postEvent(event);
	}

	public void executeRunnable(Runnable runnable) {
		executorService.execute(runnable);
	}

	public void speechText(int textResID) {
		speechText(getResourceString(textResID));
	}

	/**
	 * Speaks nothing until the speech engine has started.
	 */
	public void speechText(String text) {
		if (!textToSpeechReady) {
			Log.w(TAG, "TextToSpeech not ready");
			return;
		}
		// QUEUE_FLUSH drops anything still queued or being spoken and speaks this text at once.
		textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}

	public boolean isOnLineModel() {
		// The constant comes first in equals, so a missing preference (null) gives false for both
		// modes rather than an exception.
		return CommonConstants.SHARE_CURRENT_ONLINE_MODEL_ONLINE.equals(getCurrentOnlineModel());
	}

	public boolean isOffLineModel() {
		return CommonConstants.SHARE_CURRENT_ONLINE_MODEL_OFFLINE.equals(getCurrentOnlineModel());
	}

	private String getCurrentOnlineModel() {
		return SharedPreferencesUtil.getInstance(this).getString(CommonConstants.SHARE_CURRENT_ONLINE_MODEL, null);
	}

	public String getResourceString(int resID) {
		return getResourceManager().getResourceUtil().getResourceString(resID);
	}

	public int getResourceInteger(int resID) {
		return getResourceManager().getResourceUtil().getResourceInteger(resID);
	}

	public int getResourceColor(int resID) {
		return getResourceManager().getResourceUtil().getResourceColor(resID);
	}

	public String[] getResourceStringArray(int resID) {
		return getResourceManager().getResourceUtil().getResourceStringArray(resID);
	}

	public int[] getResourceIntArray(int resID) {
		return getResourceManager().getResourceUtil().getResourceIntArray(resID);
	}

	public Drawable getResourceDrawable(int resID) {
		return getResourceManager().getResourceUtil().getResourceDrawable(resID);
	}

	public Map<String, String> getResourceHashMap(int hashMapResId) {
		return getResourceManager().getResourceUtil().getResourceHashMap(hashMapResId);
	}

	public Map<Integer, String> getResourceIntegerHashMap(int hashMapResId) {
		return getResourceManager().getResourceUtil().getResourceIntegerHashMap(hashMapResId);
	}
}
