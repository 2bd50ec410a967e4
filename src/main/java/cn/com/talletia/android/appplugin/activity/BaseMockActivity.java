/*
 * Runs a screen-like component inside a host Activity without being an Activity itself. It holds
 * the host by weak reference, inflates its own root view, and sends events, resources, menu bars
 * and navigation through a BaseMockApplication. onCreate runs fixed init hooks, which register
 * this object on the event bus and push it onto the mock activity stack. onResume runs refresh
 * hooks that also resume every tracked fragment. Fragments are tracked per container and swapped
 * by replaceMockFragment; finish destroys them and nulls the host and root references, so calls
 * that need those are only valid between setContentView and finish.
 */
package cn.com.talletia.android.appplugin.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;

import cn.com.talletia.android.app.common.helper.ViewHelper;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;
import cn.com.talletia.android.appplugin.fragment.BaseMockFragment;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.resource.BaseResource;
import cn.com.talletia.android.resource.ResourceManager;
import cn.com.talletia.android.resource.SkinResource;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.widget.dialog.DialogManager;

import de.greenrobot.event.SubscriberExceptionEvent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class BaseMockActivity {
	private final static String TAG = BaseMockActivity.class.getSimpleName();
	
	/**
	 * Read by findViewById and getRootView. It is null before setContentView and after finish, so
	 * both calls then throw NullPointerException.
	 */
	protected WeakReference<View> rootViewRef = null;
	// Holds the root until finish, also while no container does.
	private View rootView = null;
	protected BaseMockApplication baseMockApplication;
	/**
	 * Weak so the host Activity can be collected. finish nulls it, after which getContext throws.
	 */
	protected WeakReference<Activity> contextRef;
	/**
	 * Taken once in the constructor and never cleared, so resource, inflater and vibrator lookups
	 * through it still work after finish.
	 */
	protected Application appContext;
	/**
	 * Off by default. initBase's 100 ms vibration happens only if a subclass sets this first, for
	 * example in its constructor or in initContentView, which runs before initBase.
	 */
	protected boolean vibrateFlag = false;
	
	/**
	 * Keyed by the container's hashCode, so each container tracks at most one fragment.
	 * ConcurrentHashMap rejects null values, so adding a null fragment throws.
	 */
	private Map<Integer, BaseMockFragment> baseMockFragmentMap = new ConcurrentHashMap<Integer, BaseMockFragment>();
	
	public BaseMockActivity(BaseMockApplication baseMockApplication, Activity context) {
		this.contextRef = new WeakReference<Activity>(context);
		this.appContext = context.getApplication();
		this.baseMockApplication = baseMockApplication;
	}

	/**
	 * initContentView runs before initBase, so the layout exists before registration and the stack
	 * push. Views should be looked up from initViews onward.
	 */
	public void onCreate() {
		initContentView();
		initBase();
		initData();
		initMenu();
		initMenuEvents();
		initViews();
		initViewEvents();
	}
	
	/**
	 * The layout is inflated with no parent, so its root layout params are not applied. The root
	 * is held strongly until finish.
	 */
	public void setContentView(int layoutResID) {
		String strResourceName = getResourceManager().getBaseResource().getResourceEntryName(layoutResID);
		Log.i(TAG, "#### setContentView layoutName = " + strResourceName + " start. ####");
		
		// Inflated with the host Activity as context, unlike getBaseLayoutInflater, which uses the
		// application context.
		View inflateView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
		
		this.rootViewRef = new WeakReference<View>(inflateView);
		this.rootView = inflateView;
		
		Log.i(TAG, "#### setContentView layoutName = " + strResourceName + " end. ####");
	}

	public void finish() {
		Log.i(TAG, "finish");
		BaseMockActivityManager.getInstance().popActivity(this);
		
		baseMockApplication.unregisterEventBus(this);
		
		// Fragments get onDestroy only here. Removing one through removeBaseMockFragment just
		// untracks it and unregisters it.
		clearBaseMockFragmentList();
		
		this.rootViewRef = null;
		this.rootView = null;
		this.contextRef = null;
	}
	
	protected void initContentView() {
		
	}
	
	protected void initData() {
		
	}

	protected void initMenu() {
		
	}

	protected void initMenuEvents() {
		
	}
	
	protected void initViews() {
		
	}
	
	protected void initViewEvents() {
	}

	protected void refreshData() {
	
	}
	
	/**
	 * Overrides must call super, or tracked fragments stop receiving onResume when this screen
	 * resumes.
	 */
	protected void refreshViews() {
		refreshBaseMockFragment();
	}
	
	protected void refreshViewEvents() {

	}
	
	public View findViewById(int vId) {
		// Searches only the inflated root, not the host Activity's own view tree.
		return this.rootViewRef.get().findViewById(vId);
	}
	
    public void startActivity(BaseMockActivity mockAct) {
    	this.baseMockApplication.startMockActivity(mockAct);
    }
    
    public void replaceMockFragment(final ViewGroup viewContainer, BaseMockFragment baseMockFragment) {
		viewContainer.removeAllViews();
		viewContainer.addView(baseMockFragment.getRootView());

		// The old fragment is looked up and removed before the new one is stored. Both share the
		// container's key, so storing first would make the removal drop the new fragment. On a
		// container's first use the lookup is null and the removal does nothing.
		BaseMockFragment preBaseMockFragment = this.baseMockFragmentMap.get(viewContainer.hashCode());
		
		removeBaseMockFragment(viewContainer, preBaseMockFragment);
		
		addBaseMockFragment(viewContainer, baseMockFragment);
    }
    
    public void addBaseMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {
    	this.baseMockFragmentMap.put(viewContainer.hashCode(), baseMockFragment);
    }
    
    /**
     * Does nothing for a null fragment. With a null container the fragment is still unregistered,
     * but its map entry stays.
     */
    public void removeBaseMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {
    	if(baseMockFragment != null) {
    		if(viewContainer != null) {
    			this.baseMockFragmentMap.remove(viewContainer.hashCode());
    		}
    		
    		baseMockApplication.unregisterEventBus(baseMockFragment);
    	}
	}
    
    private void refreshBaseMockFragment() {
		// ConcurrentHashMap iterators are weakly consistent, so a fragment changing the map from
		// onResume does not cause ConcurrentModificationException here.
		Iterator<Entry<Integer, BaseMockFragment>> iterator = baseMockFragmentMap.entrySet().iterator();
		
		while(iterator.hasNext()) {
			Entry<Integer, BaseMockFragment> entryFragment = iterator.next();
			BaseMockFragment itemMockFragment = entryFragment.getValue();
			itemMockFragment.onResume();
		}
	}
    
    private void clearBaseMockFragmentList() {
		Iterator<Entry<Integer, BaseMockFragment>> iterator = baseMockFragmentMap.entrySet().iterator();
		
		while(iterator.hasNext()) {
			Entry<Integer, BaseMockFragment> entryFragment = iterator.next();
			BaseMockFragment itemMockFragment = entryFragment.getValue();
			itemMockFragment.onDestroy();
		}
		this.baseMockFragmentMap.clear();
	}
    
    public void removeBaseMockFragmentList(final Map<ViewGroup, BaseMockFragment> mockFragmentMap) {
    	// Each container is looked up by hashCode, so a pair whose container was never tracked
    	// only unregisters its fragment.
    	Iterator<Entry<ViewGroup, BaseMockFragment>> iterator = mockFragmentMap.entrySet().iterator();
		
		while(iterator.hasNext()) {
			Entry<ViewGroup, BaseMockFragment> entry = iterator.next();
			ViewGroup itemViewGroup = entry.getKey();
			BaseMockFragment itemMockFragment = entry.getValue();
			removeBaseMockFragment(itemViewGroup, itemMockFragment);
		}
	}

	private void initBase() {
		baseMockApplication.registerEventBus(this);
		
		vibrate(100);
		
        baseMockApplication.getMockActivityManager().pushActivity(this);
	}

	public void onResume() {
    	refreshData();
    	refreshViews();
    	refreshViewEvents();
    }
    
    public void onBackPressed() {
    	baseMockApplication.finishMockActivity(this);
    }

    public void showHeaderMenuBar() {
    	baseMockApplication.showHeaderMenuBar();
    }
    
    public void hideHeaderMenuBar() {
    	baseMockApplication.hideHeaderMenuBar();
    }
    
    public void showFooterMenuBar() {
    	baseMockApplication.showFooterMenuBar();
    }
    
    public void hideFooterMenuBar() {
    	baseMockApplication.hideFooterMenuBar();
    }
	
	protected LayoutInflater getBaseLayoutInflater() {
		return LayoutInflater.from(getAppContext());
	}
	
	protected void updateCurrentActivity() {
		baseMockApplication.setCurrentMockActivity(this);
	}

	protected SkinResource getSkinResource() {
		return baseMockApplication.getSkinResource();
	}

	public ResourceManager getResourceManager() {
		return baseMockApplication.getResourceManager();
	}	
	
	public BaseResource getResources() {
		return baseMockApplication.getResources();
	}
	
	protected String getResourceString(int resID) {
		return baseMockApplication.getResourceString(resID);
	}
	
	protected int getResourceInteger(int resID) {
		return baseMockApplication.getResourceInteger(resID);
	}
	
	protected int getResourceColor(int resID) {
		return baseMockApplication.getResourceColor(resID);
	}

	protected String[] getResourceStringArray(int resID) {
		return baseMockApplication.getResourceStringArray(resID);
	}
	
	protected int[] getResourceIntArray(int resID) {
		return baseMockApplication.getResourceIntArray(resID);
	}
	
	protected Drawable getResourceDrawable(int resID){
		return baseMockApplication.getResourceDrawable(resID);
	}

	protected Map<String, String> getResourceHashMap(int hashMapResId) {
		return baseMockApplication.getResourceHashMap(hashMapResId);
	}
	
	protected Map<Integer, String> getResourceIntegerHashMap(int hashMapResId) {
		return baseMockApplication.getResourceIntegerHashMap(hashMapResId);
	}
	
    public void vibrate(long milliseconds) {
    	if(vibrateFlag) {
    		// Fetched through the application context, so it still works once the host reference
    		// is gone.
    		Vibrator vib = (Vibrator) getAppContext().getSystemService(Service.VIBRATOR_SERVICE);  
    		vib.vibrate(milliseconds);      	
    	}
    }
    
    public void postEvent(Object event) {
    	baseMockApplication.postEvent(event);
    }
    
    /**
     * Event bus callback for this object. Every event is logged, but only a
     * SubscriberExceptionEvent, which the bus posts when another subscriber throws, is acted on.
     */
    public void onEvent(Object event) {
    	Log.v(TAG, "onEvent:" + event);
    	if(event instanceof SubscriberExceptionEvent) {
    		dealWithEvent((SubscriberExceptionEvent)event);
    	}
    }
    
    protected void dealWithEvent(SubscriberExceptionEvent objEvent) {
    	ResourceUtil resourceUtil = new ResourceUtil(getAppContext());
    	// The message is looked up by resource name, and the dialog needs the host Activity, so
    	// this must run before finish.
    	DialogManager.showInfoDialog(getContext(), resourceUtil.getResourceString("error_client_event_error_common_msg"));
		Log.e(TAG, "onEvent error", objEvent.throwable);
    }
    
    public void setLayoutAnimation(ViewGroup viewGroup, int animResId) {
    	// Children animate in ORDER_NORMAL with no delay between them.
    	ViewHelper.setLayoutAnimation(viewGroup, animResId, LayoutAnimationController.ORDER_NORMAL, 0.0F);
    }
    
    public void setLayoutAnimation(ViewGroup viewGroup, int animResId, int order, float delay) {
    	ViewHelper.setLayoutAnimation(viewGroup, animResId, order, delay);
    }

	public Map<Integer, BaseMockFragment> getBaseMockFragmentMap() {
		// Returns the live map, not a copy, so changes through it affect refresh and finish.
		return baseMockFragmentMap;
	}
	  
	public FileStorageManager getFileStorageManager() {
		return getBaseMockApplication().getFileStorageManager();
	}
	  
	public boolean encryptFile(File srcFile, File destFile) {
		return getFileStorageManager().encryptFile(srcFile, destFile);
	}
	
	public boolean decryptFile(File srcFile, File destFile) {
		return getFileStorageManager().decryptFile(srcFile, destFile);
	}
	
	public View getRootView() {
		return rootViewRef.get();
	}

	public Activity getContext() {
		return contextRef.get();
	}

	public Application getAppContext() {
		return appContext;
	}

	public BaseMockApplication getBaseMockApplication() {
		return baseMockApplication;
	}

	public void setBaseMockApplication(BaseMockApplication baseMockApplication) {
		this.baseMockApplication = baseMockApplication;
	}
}
