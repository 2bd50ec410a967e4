package cn.com.talletia.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.com.talletia.android.app.activity.BaseActivity;
import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;

import java.io.File;
import java.util.Map;

/**
 * An Fragment class which provides convenient
 * and frequently used methods or modular methods
 * to it's subclasses , that can reduce
 * much  duplicate codes.
 * 
 */
public abstract class BaseMockFragment{

	/**
	 * This tag is used when onEvent logs an event.
	 */
	private static final String TAG = BaseMockFragment.class.getSimpleName();
	
	/**
	 *  Fragment's rootView
	 */
	protected View rootView = null;
	
	/**
	 * A container context.
	 */
	protected Context context ;
	
	/**
	 * Constructor
	 * @param container
	 */
	public BaseMockFragment(Context container){
		this.context = container;
	}

    /**
     * Called to do initialize aggregating work or something else.
     */
    public void onCreate(){
    	// Registration comes before the view exists, so an event may reach onEvent while rootView
    	// is still null. Only onDestroy undoes it, so every onCreate needs a matching onDestroy.
    	BaseApplication.getInstance().registerEventBus(this);
    	/**
    	 *  ensure that rootView is not null.
    	 */
    	onCreateView();
    	/**
    	 *  the main process of creation.
    	 */
        onViewCreated(rootView);
    }
    
    /**
	 *  Called to create a view for rendering.
	 * @return <code>View</code> rootView
	 */
	public View onCreateView(){
		BaseLayoutInflater baseLayoutInflater = BaseLayoutInflater.from(this.context);
		// The subclass's view becomes rootView here. onCreate reads rootView right after this
		// call.
		rootView = onCreateView(baseLayoutInflater);
        return rootView;
	}
	
	/**
	 *  Subclass implements itself.
	 * @param inflater
	 * @return
	 */
	protected abstract View onCreateView(BaseLayoutInflater inflater);

	/**
	 *  Called to show view's content on rootView.
	 */
	public void onViewCreated(View contentView){
		/**
		 *  Step 1, do initialization of data source.
		 */
    	initData();
    	
    	// The current activity is used without a null check, so one must exist when this runs.
    	BaseActivity activity  = getBaseActivity();
    	// runOnUiThread runs the block at once when called on the UI thread and otherwise queues
    	// it. Off the UI thread, onViewCreated can return before initViews and initViewEvents have
    	// run. initData always runs first, on the calling thread.
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/**
		    	 *  Step 2,initialize the main view elements and show them.
		    	 */
		       initViews();
		       /**
		        *  Step 3,initialize the events of view elements.
		        */
		       initViewEvents();
			}
		});
	}
	
	/**
	 *  return BaseFragment's rootView.
	 */
	public View getView() {
		return this.rootView;
	}
	
	/**
	 *  Called when the fragment is destroyed; unregisters it from the event bus.
	 */
	public void onDestroy(){
		BaseApplication.getInstance().unregisterEventBus(this);
	}
	
	/**
	 *  Called when the fragment's viewhierarchy is removed.
	 */
	public void onDestroyView(){}
	
	/**
	 *  Called to do initialize work of dataSource.
	 */
	protected void initData(){}
	
	/**
	 *  Called to do initialize work of Views.
	 */
	protected void initViews(){}
	
	/**
	 *  Called to do initialize work of Views's events.
	 */
	protected void initViewEvents(){}
	
	/**
	 *  Called to refresh the dataSource.
	 */
	protected void refreshData(){}
	
	/**
	 *  Called to refresh the Views.
	 */
	protected void refreshViews(){}
	
	/**
	 *  Called to refresh the Views's events.
	 */
	protected void refreshViewEvents(){}
	
	/**
	 *  Obtain BaseActivity form BaseApplication
	 * @return
	 */
	public  BaseActivity getBaseActivity(){
		// This comes from the application, not from context. It can be a different activity than
		// the container given to the constructor. It also changes as activities come and go.
		return BaseApplication.getInstance().getCurrentActivity();
	}
	
	/**
	 *  a utility method for getting global BaseLayoutInflater.
	 * @return
	 */
	protected BaseLayoutInflater getBaseLayoutInflater(){
		// A new inflater is built from the current context on each call, so it follows setContext.
		return BaseLayoutInflater.from(context);
	}
	
	/**
	 *  a utility method for getting string value which defined in string.xml.
	 * @param resID
	 * @return
	 */
	protected String getResourceString(int resID){
		return BaseApplication.getInstance().getResourceString(resID);
	}
	
	/**
	 * a utility method for getting integer value which defined in integers.xml.
	 * @param resID
	 * @return
	 */
	protected int getResourceInteger(int resID){
		return BaseApplication.getInstance().getResourceInteger(resID);
	}
	
	/**
	 * a utility method for getting color value which defined in colors.xml.
	 * @param resID
	 * @return
	 */

	protected int getResourceColor(int resID){
		return BaseApplication.getInstance().getResourceColor(resID);
	}
	
	/**
	 * a utility method for getting string array which defined in arrays.xml.
	 * @param resID
	 * @return
	 */
	protected String[] getResourceStringArray(int resID){
		return BaseApplication.getInstance().getResourceStringArray(resID);
	}
	
	/**
	 * a utility method for getting int array which defined in arrays.xml.
	 * @param resID
	 * @return
	 */
	protected int[] getResourceIntArray(int resID){
		return BaseApplication.getInstance().getResourceIntArray(resID);
	}
	
	
	protected Drawable getResourceDrawable(int resID){
		return BaseApplication.getInstance().getResourceDrawable(resID);
	}

	protected Map<String,String> getResourceHashMap(int hashMapResId){
		return BaseApplication.getInstance().getResourceHashMap(hashMapResId);
	}

	protected Map<Integer,String> getResourceIntegerHashMap(int hashMapResId){
		return BaseApplication.getInstance().getResourceIntegerHashMap(hashMapResId);
	}

    /**
     * Post an event for other compontents to subscribe.
     * @param event
     */
    public void postEvent(Object event){
    	BaseApplication.getInstance().postEvent(event);
    }
    
    /**
     * A method for receiving an event which is posted by other components.
     * @param event
     */
    public void onEvent(Object event){
    	// By default an event is only logged. Subclasses override this to act on it.
    	Log.v(TAG, "onEvent:"+event);
    }
	
    /**
     * All keyboard helpers forward to whichever activity is current when called, not to the one
     * that built rootView.
     */
    public void showSoftKeyBoard(final View focusView){
		this.getBaseActivity().showSoftKeyBoard(focusView);
    }
    
    public void showSoftKeyBoard(){
    	this.getBaseActivity().showSoftKeyBoard();
    }
    
    public void showSoftKeyBoard(AlertDialog dia){
    	this.getBaseActivity().showSoftKeyBoard(dia);
    }
    
    public void closeSoftKeyBoard(){
    	this.getBaseActivity().closeSoftKeyBoard();
    }
    
    public void closeSoftKeyBoard(View v){
    	this.getBaseActivity().closeSoftKeyBoard(v);
	}
    
    public void closeSoftKeyBoard(AlertDialog dia){
    	this.getBaseActivity().closeSoftKeyBoard(dia);
    }
    
    public void closeSoftKeyBoard(Dialog dia){
    	this.getBaseActivity().closeSoftKeyBoard(dia);
    }
    
    /**
     *  A convenient method  for global method callings.
     * @param dialogFragment
     * @param tag
     */
    protected void showDialogFragment(BaseDialogFragment dialogFragment,String tag){
    	getBaseActivity().showDialogFragment(dialogFragment,tag);
    }
    
    /**
     *  A convenient method  for global method callings.
     * @param dialogFragment
     */
    protected void showDialogFragment(BaseDialogFragment dialogFragment){
    	// The tag is the dialog's simple class name. Two dialogs of the same class share one tag.
    	// An anonymous subclass gets an empty name.
    	getBaseActivity().showDialogFragment(dialogFragment,dialogFragment.getClass().getSimpleName());
    }
    
    /**
     *  Lets the system speak the text of a string resource.
     * @param textResID
     */
    public void speechText(int textResID){
    	BaseApplication.getInstance().speechText(textResID);
    }
    
    /**
     *  Lets the system speak the given text.
     * @param text
     */
    public void speechText(String text){
    	BaseApplication.getInstance().speechText(text);
    }
    
    /**
     * On-line model detection.
     * @return true for on-line model ; otherwise off-line model.
     */
    public  boolean isOnLineModel(){
    	return BaseApplication.getInstance().isOnLineModel();
    }
    
    public boolean isOffLineModel(){
    	return BaseApplication.getInstance().isOffLineModel();

    }
    
    /**
     *  the BaseApplication Env.
     * @return
     */
    public BaseApplication getBaseApplication(){
    	return BaseApplication.getInstance();
    }
    
	/**
	 *  FileStorageManager interface sand-box module for getting file interfaces.
	 * @return
	 */
	public FileStorageManager getFileStorageManager(){
		return this.getBaseApplication().getFileStorageManager();
	}
	
	/**
	 *  Encrypts srcFile and writes the result to destFile.
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public boolean encryptFile(File srcFile,File destFile){
		return this.getFileStorageManager().encryptFile(srcFile, destFile);
	}
	
	/**
	 *  Decrypts srcFile and writes the result to destFile.
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public boolean decryptFile(File srcFile,File destFile){
		return this.getFileStorageManager().decryptFile(srcFile, destFile);
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * This replaces rootView without inflating. onCreate will overwrite it through onCreateView.
	 */
	public void setRootView(View rootView) {
		this.rootView = rootView;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Only inflaters made later use the new context. rootView and any views already inflated keep
	 * the old one.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
}
