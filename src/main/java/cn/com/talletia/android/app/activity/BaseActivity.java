/*
 * Base activity whose onCreate calls a fixed sequence of overridable hooks: window features,
 * content, window setup, base setup, data, then either menu or action bar setup, and finally views
 * and their events. Later resumes call the refresh hooks instead. Layouts set through
 * setContentView are first mapped by the application's resource manager and then skinned. The
 * activity is registered on the application event bus only while resumed, and it is pushed to and
 * removed from the application's activity stack. It also keeps a map from container views to
 * placeholder fragments, and unregisters those fragments from the event bus when they are replaced
 * or the activity is destroyed.
 */
package cn.com.talletia.android.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.app.common.helper.ViewHelper;
import cn.com.talletia.android.app.fragment.BaseDialogFragment;
import cn.com.talletia.android.app.fragment.BaseFragment;
import cn.com.talletia.android.app.fragment.BaseMenuFragment;
import cn.com.talletia.android.app.fragment.BaseMockFragment;
import cn.com.talletia.android.common.asynctask.AsyncTaskManager;
import cn.com.talletia.android.common.asynctask.BaseAsyncTask;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.http.HttpManager;
import cn.com.talletia.android.resource.BaseResource;
import cn.com.talletia.android.resource.ResourceManager;
import cn.com.talletia.android.resource.SkinResource;
import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;
import cn.com.talletia.android.resource.util.ResourceUtil;
import cn.com.talletia.android.widget.dialog.DialogManager;

import de.greenrobot.event.SubscriberExceptionEvent;

import java.io.File;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.activity.RoboActionBarActivity;

public class BaseActivity extends RoboActionBarActivity {

	private static final String	TAG	= BaseActivity.class.getSimpleName();

	protected View				rootView					= null;
	/**
	 * Maps each container to the placeholder fragment currently shown in it. Because this is a
	 * ConcurrentHashMap, a null container or a null fragment passed to put throws
	 * NullPointerException.
	 */
	private Map<ViewGroup, BaseMockFragment>	baseMockFragmentMap	= new ConcurrentHashMap<ViewGroup, BaseMockFragment>();

	/**
	 * Shared layout parameters that fill both dimensions with weight 1, so a view using them takes
	 * all free space in a LinearLayout.
	 */
	public LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);

	/**
	 * Set in onCreate and cleared at the end of onResume, so the first onResume after creation
	 * skips onResumeOnly and every later resume runs it.
	 */
	private boolean	onCreateAndOnResume	= false;

	protected BaseMenuFragment	baseMenuFragment;

	protected int		businessType;
	/**
	 * Must already be true by the time initBase runs for the startup vibration to happen; vibrate
	 * also checks it, so while it is false no vibration happens.
	 */
	protected boolean	vibrateFlag = false;
	protected ResourceUtil resourceUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Runs before super.onCreate and before any content is set, because window features must
		// be requested before content is added; hideTitleBar is meant to be called from here.
		requestWindowFeature();

		super.onCreate(savedInstanceState);

		onCreateAndOnResume = true;
		// Created before initContentView so that every later hook, and the startActivity
		// overrides, can resolve resources by name.
		resourceUtil = new ResourceUtil(this);

		initContentView();

		initWindowFeature();
		initBase();
		initData();

		// Activities with a support action bar get the action bar hooks; activities without one
		// get the menu hooks, never both.
		if (null == getSupportActionBar()) {
			initMenu();
			initMenuEvents();
		} else {
			initActionBarCustomView();
			initActionBarEvents();
		}

		// Views are set up after initData, so view code can rely on data prepared there.
		initViews();
		initViewEvents();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 添加需要的窗口属性。
	 */
	protected void requestWindowFeature() {
	}

	/**
	 * 添加需要的窗口属性。
	 */
	protected void initWindowFeature() {
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Marks this activity as the application's current one on every resume, including the
		// first.
		updateCurrentActivity();

		// Paired with the unregister in onPause, so events are delivered only while this activity
		// is in the foreground.
		BaseApplication.getInstance().registerEventBus(this);

		if (!onCreateAndOnResume) {
			onResumeOnly();
		}

		onCreateAndOnResume = false;
	}

	@Override
	public void setContentView(int layoutResID) {

		// Only the resource entry name of the requested ID is looked up here, and only for the log
		// lines.
		String strResourceName = getResourceManager().getBaseResource().getResourceEntryName(layoutResID);
		Log.i(TAG, "#### setContentView layoutName = " +
				strResourceName +
				" start. ####");

		// A result below 1 means no mapped layout exists, so the requested ID is kept; for example
		// 0 or -1 leaves layoutResID unchanged, while a positive result replaces it before
		// inflation.
		int translateBaseResourceID = getResourceManager().getBaseResourceAreaLayoutID(layoutResID);

		if (translateBaseResourceID < 1) {
			Log.i(TAG, "setContentView  use layoutResID:" + layoutResID);
		} else {
			Log.i(TAG, "setContentView  use translateBaseResourceID:" + translateBaseResourceID);
			layoutResID = translateBaseResourceID;
		}

		super.setContentView(layoutResID);
		try {
			// android.R.id.content is the frame holding the inflated layout; it becomes rootView
			// and is skinned with the same, possibly mapped, ID. A skinning exception is only
			// logged, so the layout stays set.
			ViewGroup rootViewGroup = (ViewGroup) this.getWindow().getDecorView()
					.findViewById(android.R.id.content);

			rootView = rootViewGroup;

			initViewsSkin(rootViewGroup, layoutResID);
		} catch (Exception e) {
			Log.e(TAG, "initViewsSkin error", e);
		}

		Log.i(TAG, "#### setContentView layoutName = " +
				strResourceName +
				" end. ####");
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause so no event reaches the activity once it starts
		// pausing.
		BaseApplication.getInstance().unregisterEventBus(this);

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {

		super.finish();

		// Removes this activity from the stack it was pushed onto in initBase; remove on a stack
		// that does not contain it changes nothing.
		Stack<Activity> activityStack = ActivityManager.getActivityStack();
		if (null != activityStack) {
			activityStack.remove(this);
		}
		// finish can be called while still resumed, so unregistering here stops event delivery
		// before the lifecycle reaches onPause.
		BaseApplication.getInstance().unregisterEventBus(this);
	}

	@Override
	protected void onDestroy() {

		// Pending HTTP requests tied to this activity are dropped and every tracked placeholder
		// fragment is unregistered before the framework destroys the activity.
		HttpManager.destroyRequests(this);
		clearBaseMockFragmentList();
		super.onDestroy();
	}

	protected void initContentView() {

	}

	/**
	 * 对加载的视图应用皮肤资源。
	 * 
	 * @param viewGroup
	 *            xml 根节点
	 * @param layoutResId
	 *            布局资源文件 ID
	 */
	private void initViewsSkin(ViewGroup viewGroup, int layoutResId) {
		BaseApplication.getInstance().getResourceManager().initViewsSkin(viewGroup, layoutResId);
	}

	/**
	 * 当前 Activity 需要添加内容的地方
	 */
	public void setActionBarCustomView() {
	}

	/**
	 * 初始化数据
	 */
	protected void initData() {
	}


	/**
	 * 初始化ActionBarCustomView控件
	 */
	protected void initActionBarCustomView() {

		// initActionBarEvents calls the same method, so an override of setActionBarCustomView runs
		// twice during onCreate unless one of these hooks is overridden.
		setActionBarCustomView();
	}

	/**
	 * 初始化ActionBarCustomView事件
	 */
	protected void initActionBarEvents() {

		setActionBarCustomView();
	}

	/**
	 * 初始化菜单
	 */
	protected void initMenu() {
	}

	/**
	 * 初始化菜单事件
	 */
	protected void initMenuEvents() {
	}

	/**
	 * 初始化各控件.
	 */
	protected void initViews() {

	}

	/**
	 * 初始化各控件事件
	 */
	protected void initViewEvents() {

	}

	/**
	 * 初始化各控件的数据，例如：控件从值对象取得控件数据、加载数据等。
	 */
	protected void refreshData() {

	}

	protected void refreshViews() {
	}

	protected void refreshViewEvents() {
	}

	/**
	 * 替换指定容器中的Fragment.
	 *
	 * @param fragmentContainerID
	 *            容器的ID
	 * @param fragmentClass
	 *            新的fragment 类。
	 */
	protected void replaceFragment(int fragmentContainerID, Class<BaseFragment> fragmentClass) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		try {
			// newInstance needs an accessible no-argument constructor; if creation fails the error
			// is only logged and the container keeps its current fragment.
			ft.replace(fragmentContainerID, fragmentClass.newInstance());
			ft.commit();
		} catch (InstantiationException e) {
			Log.e(TAG, "replaceFragment error", e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "replaceFragment error", e);
		}
	}

	public void replaceFragment(int fragmentContainerID, BaseFragment baseFragment) {

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.replace(fragmentContainerID, baseFragment);
		ft.commit();
	}

	/**
	 * 移除viewContainer的所有子控件，添加baseMockFragment的节点，
	 * 清理baseMockFragmentMap中对应的BaseMockFragment对象并增加新的占位Fragment对象。
	 * 
	 * @param viewContainer
	 * @param baseMockFragment
	 */
	public void replaceMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {

		// Views are swapped first; then the fragment previously recorded for this container is
		// unregistered and dropped, and the new one is recorded. If the same fragment is passed
		// again it is unregistered, then re-added to the map, and nothing here registers it on the
		// bus again.
		viewContainer.removeAllViews();
		viewContainer.addView(baseMockFragment.getRootView() );
		BaseMockFragment preBaseMockFragment = baseMockFragmentMap.get(viewContainer);
		removeBaseMockFragment(viewContainer, preBaseMockFragment);
		addBaseMockFragment(viewContainer, baseMockFragment);
	}

	/**
	 * 添加占位Fragment对象到BaseMockFragmentMap中。
	 * 
	 * @param viewContainer
	 * @param baseMockFragment
	 */
	public void addBaseMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {
		// Overwrites any previous entry for the container without unregistering that fragment from
		// the event bus; replaceMockFragment does that step itself first.
		baseMockFragmentMap.put(viewContainer, baseMockFragment);
	}

	/**
	 * 清理baseMockFragmentMap中对应的BaseMockFragment对象。
	 * <p>
	 * <u>这里仅移除 baseMockFragmentMap 中的引用并注销其事件总线，并没有移除 Fragment 的视图。</u>
	 * 
	 * @param viewContainer
	 * @param baseMockFragment
	 */
	public void removeBaseMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {

		// A null fragment makes this a no-op. A null container skips the map removal but still
		// unregisters the fragment. The two-argument remove deletes the entry only when the
		// container still maps to this exact fragment.
		if (null != baseMockFragment) {
			if (null != viewContainer) {
				baseMockFragmentMap.remove(viewContainer, baseMockFragment);
			}
			BaseApplication.getInstance().unregisterEventBus(baseMockFragment);
		}
	}

	private void clearBaseMockFragmentList() {

		// Every tracked fragment is unregistered before the map is emptied; only onDestroy calls
		// this.
		for (Map.Entry<ViewGroup, BaseMockFragment> entry : baseMockFragmentMap.entrySet()) {
			BaseMockFragment itemMockFragment = entry.getValue();
			BaseApplication.getInstance().unregisterEventBus(itemMockFragment);
		}
		baseMockFragmentMap.clear();
	}

	public void removeBaseMockFragmentList(Map<ViewGroup, BaseMockFragment> paramMockFragmentMap) {

		// Each entry goes through removeBaseMockFragment, so only pairs that match this activity's
		// map are removed. Passing getBaseMockFragmentMap itself is allowed, because
		// ConcurrentHashMap iterators tolerate removal during iteration.
		for (Map.Entry<ViewGroup, BaseMockFragment> entry : paramMockFragmentMap.entrySet()) {
			ViewGroup itemViewGroup = entry.getKey();
			BaseMockFragment itemMockFragment = entry.getValue();

			removeBaseMockFragment(itemViewGroup, itemMockFragment);
		}
	}

	/**
	 * 显示对话框，并且对话框设置默认名字
	 */
	public void showDialogFragment(BaseDialogFragment dialogFragment) {
		// The tag is the dialog's simple class name, so two dialogs of the same class shown this
		// way share one tag.
		dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getSimpleName());
	}

	/**
	 * 显示对话框，并且对话框设置指定名字
	 */
	public void showDialogFragment(BaseDialogFragment dialogFragment, String tag) {
		dialogFragment.show(getSupportFragmentManager(), tag);
	}

	/**
	 * 初始化基础数据
	 */
	protected void initBase() {

		// vibrate checks the same flag again, so this branch only avoids the call.
		if (vibrateFlag == true) {
			vibrate(100);
		}
		BaseApplication application = (BaseApplication) getApplication();
		// Pushing here pairs with popActivity in onBackPressed and with the stack removal in
		// finish.
		application.getActivityManager().pushActivity(this);

		// The window pans rather than resizes when the keyboard opens, and the keyboard starts
		// hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	/**
	 * 非首次 onResume 时刷新数据、控件和事件
	 */
	protected void onResumeOnly() {

		// Same order as creation: data first, then views, then their events.
		refreshData();
		refreshViews();
		refreshViewEvents();
	}

	public BaseLayoutInflater getBaseLayoutInflater() {
		return BaseLayoutInflater.from(this);
	}

	private void updateCurrentActivity() {
		BaseApplication.getInstance().setCurrentActivity(this);
	}

	protected SkinResource getSkinResource() {
		return BaseApplication.getInstance().getSkinResource();
	}

	public ResourceManager getResourceManager() {
		return BaseApplication.getInstance().getResourceManager();
	}

	/**
	 * Overriding with the covariant BaseResource type routes every resource lookup made through
	 * this activity to the application's shared resources.
	 */
	@Override
	public BaseResource getResources() {
		return BaseApplication.getInstance().getResources();
	}

	protected String getResourceString(int resID) {
		return BaseApplication.getInstance().getResourceString(resID);
	}

	protected int getResourceInteger(int resID) {
		return BaseApplication.getInstance().getResourceInteger(resID);
	}

	protected int getResourceColor(int resID) {
		return BaseApplication.getInstance().getResourceColor(resID);
	}

	protected String[] getResourceStringArray(int resID) {
		return BaseApplication.getInstance().getResourceStringArray(resID);
	}

	protected int[] getResourceIntArray(int resID) {
		return BaseApplication.getInstance().getResourceIntArray(resID);
	}

	protected Drawable getResourceDrawable(int resID) {
		return BaseApplication.getInstance().getResourceDrawable(resID);
	}

	protected Map<String, String> getResourceHashMap(int hashMapResId) {
		return BaseApplication.getInstance().getResourceHashMap(hashMapResId);
	}

	protected Map<Integer, String> getResourceIntegerHashMap(int hashMapResId) {
		return BaseApplication.getInstance().getResourceIntegerHashMap(hashMapResId);
	}

	/**
	 * 加载Menu
	 */
	public void inflateOptionsMenu(Menu menu, int... visibleIds) {

		// Uses the activity's own inflater; the three-argument overload is empty, so subclasses
		// override it to inflate and filter menu items.
		inflateOptionsMenu(menu, getMenuInflater(), visibleIds);
	}

	/**
	 * 加载Context Menu
	 */
	public void inflateContextMenu(ContextMenu menu, int... visibleIds) {
	}

	/**
	 * 加载Menu
	 */
	public void inflateOptionsMenu(Menu menu, MenuInflater inflater, int... visibleIds) {

	}
	
	/**
	 * 按返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		BaseApplication application = (BaseApplication) getApplication();
		// super.onBackPressed calls finish by default, which already removes this activity from
		// the stack; popActivity then runs on the application's manager as well. The slide
		// animation replaces the default back transition.
		application.getActivityManager().popActivity(this);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/** 隐藏键盘 */
	public void closeSoftKeyBoard() {

		InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this
				.getSystemService(INPUT_METHOD_SERVICE);

		// With no focused view there is no window token, so nothing is hidden.
		if (getCurrentFocus() != null) {
			inputMethodManager
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/** 隐藏键盘 */
	public void closeSoftKeyBoard(View view) {

		InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this
				.getSystemService(INPUT_METHOD_SERVICE);

		if (view != null) {
			inputMethodManager
					.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 隐藏键盘 */
	public void closeSoftKeyBoard(AlertDialog dia) {

		InputMethodManager inputMethodManager = (InputMethodManager) dia.getContext().getSystemService(INPUT_METHOD_SERVICE);
		if (dia.getCurrentFocus() != null) {
			inputMethodManager
					.hideSoftInputFromWindow(dia.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	/** 隐藏键盘 */
	public void closeSoftKeyBoard(Dialog dia) {

		InputMethodManager inputMethodManager = (InputMethodManager) dia.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		if (dia.getCurrentFocus() != null) {
			// Unlike the other overloads, this one passes HIDE_NOT_ALWAYS, so the keyboard stays
			// up if the user opened it explicitly.
			inputMethodManager
					.hideSoftInputFromWindow(dia.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/** 显示键盘 */
	public void showSoftKeyBoard(View focusView) {

		InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (focusView != null) {
			// SHOW_IMPLICIT is a soft request that the system may ignore.
			inputMethodManager.showSoftInput(focusView, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 显示键盘 */
	public void showSoftKeyBoard() {

		InputMethodManager inputMethodManager = (InputMethodManager) BaseActivity.this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputMethodManager.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 显示键盘 */
	public void showSoftKeyBoard(Activity act) {

		InputMethodManager inputMethodManager = (InputMethodManager) act
				.getSystemService(INPUT_METHOD_SERVICE);
		if (act.getCurrentFocus() != null) {
			inputMethodManager.showSoftInput(act.getCurrentFocus(), InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 显示键盘 */
	public void showSoftKeyBoard(Fragment fragment) {

		InputMethodManager inputMethodManager = (InputMethodManager) fragment
				.getActivity().getSystemService(INPUT_METHOD_SERVICE);
		// getActivity is dereferenced without a check, so the fragment must be attached to an
		// activity when this is called.
		if (fragment.getActivity().getCurrentFocus() != null) {
			inputMethodManager.showSoftInput(fragment.getActivity().getCurrentFocus(),
					InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 显示键盘 */
	public void showSoftKeyBoard(AlertDialog dia) {

		InputMethodManager inputMethodManager = (InputMethodManager) dia.getContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		if (dia.getCurrentFocus() != null) {
			inputMethodManager.showSoftInput(dia.getCurrentFocus(),
					InputMethodManager.SHOW_IMPLICIT);
		}
	}


	/**
	 * 设置标题
	 */
	private void setActionBarTitle() {

	}

	/**
	 * 设置标题-概述
	 */
	public void setTitle(String title) {

	}

	/**
	 * 设置标题列表数量
	 *
	 * @param count
	 *            数量
	 * @param isSetListCount
	 *            是否更新标题计数
	 */
	public void setListCount(int count, boolean isSetListCount) {

		// When isSetListCount is false the title is left untouched.
		if (!isSetListCount) {
			return;
		}

		// 取原标题,去除"("及之后的内容
		String title = getSupportActionBar().getTitle().toString();
		// Only the text before the first "(" is kept, so with count 5 a title "Orders(共3条)"
		// becomes "Orders(共5条)"; a title containing "(" for other reasons loses that part too.
		int index = title.indexOf("(");
		if (index != -1) {
			title = title.substring(0, index);
		}

		// 拼接标题
		String strTitle = title + "(共" + count + "条)";
		getSupportActionBar().setTitle(strTitle);
	}

	/**
	 * 设置标题列表数量
	 */
	public void setListCountAndUnitName(int count, int totalCount, String unitName) {

		// 取原标题，去除"("及之后的内容
		String title = getSupportActionBar().getTitle().toString();
		int index = title.indexOf("(");
		if (index != -1) {
			title = title.substring(0, index);
		}

		// 拼接标题
		String strTitle = title + "(共" + count + "/" + totalCount
				+ unitName + ")";
		getSupportActionBar().setTitle(strTitle);
	}

	public void startActivity(@SuppressWarnings("rawtypes") Class clazz) {

		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The animations are looked up by resource name at each call; startActivity(Class) goes
		// through this override, so it gets the same transition.
		overridePendingTransition(resourceUtil.getAnimResourceId("anim_push_right_in"), resourceUtil.getAnimResourceId("anim_push_left_out"));
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(resourceUtil.getAnimResourceId("anim_push_right_in"), resourceUtil.getAnimResourceId("anim_push_left_out"));
	}

	public void vibrate(long milliseconds) {

		// Nothing happens while vibrateFlag is false.
		if (vibrateFlag) {
			Vibrator vib = (Vibrator) this
					.getSystemService(VIBRATOR_SERVICE);
			vib.vibrate(milliseconds);
		}
	}

	/**
	 * 执行线程
	 *
	 * @param runnable
	 *            待执行线程
	 */
	protected void executeRunnable(Runnable runnable) {
		BaseApplication.getInstance().executeRunnable(runnable);
	}

	/**
	 * 执行后台任务
	 *
	 * @param asyncTask
	 *            待执行任务
	 */
	@SuppressWarnings("rawtypes")
	protected void executeAsyncTask(BaseAsyncTask asyncTask) {
		AsyncTaskManager.execute(asyncTask);
	}

	/** 显示ActionBar */
	protected void showActionBar() {

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.show();
		}
	}

	/** 隐藏ActionBar */
	protected void hideActionBar() {

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.hide();
		}
	}

	/** 隐藏标题栏 */
	protected void hideTitleBar() {

		// Window features must be requested before content is set, so this only works when called
		// from requestWindowFeature, which runs before initContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** 设置全屏 */
	protected void setFullscreen() {
		Window window = getWindow();
		// Passing the flag as both value and mask sets only the fullscreen bit and leaves the
		// other window flags unchanged.
		window.setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * 发布一个事件
	 */
	public void postEvent(Object event) {

		BaseApplication.getInstance().postEvent(event);
	}

	/**
	 * Receives any event posted while the activity is registered. Only SubscriberExceptionEvent,
	 * which the event bus posts when a subscriber throws, gets handling; every other event is only
	 * logged.
	 */
	public void onEvent(Object event) {

		Log.v(TAG, "onEvent:" + event);

		if (event instanceof SubscriberExceptionEvent) {
			dealWithEvent((SubscriberExceptionEvent) event);
			return;
		}

	}

	private void dealWithEvent(SubscriberExceptionEvent objEvent) {
		// The message is resolved by resource name; the user sees a generic dialog while the
		// original throwable goes to the error log.
		DialogManager.showInfoDialog(this, resourceUtil.getResourceString("error_client_event_error_common_msg"));
		Log.e(TAG, "onEvent error", objEvent.throwable);
	}

	/**
	 * 语音播放资源文件
	 *
	 * @param textResID
	 */
	public void speechText(int textResID) {

		BaseApplication.getInstance().speechText(textResID);
	}

	/**
	 * 语音播放文本
	 *
	 * @param text
	 */
	public void speechText(String text) {

		BaseApplication.getInstance().speechText(text);
	}

	/**
	 * 设置动画
	 */
	public void setLayoutAnimation(ViewGroup viewGroup, int animResId) {

		// Order 0 and delay 0 are the defaults passed to the full overload.
		ViewHelper.setLayoutAnimation(viewGroup, animResId, 0, 0);

	}

	/**
	 * 设置动画
	 */
	public void setLayoutAnimation(ViewGroup viewGroup, int animResId, int order, float delay) {
		ViewHelper.setLayoutAnimation(viewGroup, animResId, order, delay);
	}

	/**
	 * @return 是否是在线状态
	 */
	public boolean isOnLineModel() {
		return BaseApplication.getInstance().isOnLineModel();
	}

	/**
	 * @return 是否是离线状态
	 */
	public boolean isOffLineModel() {
		return BaseApplication.getInstance().isOffLineModel();
	}

	/**
	 * 触摸时隐藏键盘
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The activity receives touches that no child view consumed, so tapping empty space hides
		// the keyboard before normal handling.
		closeSoftKeyBoard();
		return super.onTouchEvent(event);
	}

	public Fragment findFragmentById(int fragmentContainerId) {
		return getSupportFragmentManager().findFragmentById(fragmentContainerId);
	}

	public Fragment findFragmentByTag(String fragmentTag) {
		return getSupportFragmentManager().findFragmentByTag(fragmentTag);
	}

	public Map<ViewGroup, BaseMockFragment> getBaseMockFragmentMap() {
		// Returns the live map, so changes made by the caller change what onDestroy unregisters.
		return baseMockFragmentMap;
	}

	public BaseApplication getBaseApplication() {
		return BaseApplication.getInstance();
	}

	public FileStorageManager getFileStorageManager() {
		return getBaseApplication().getFileStorageManager();
	}

	public boolean encryptFile(File srcFile, File destFile) {
		// Returns whatever the file storage manager reports for the encryption; this activity adds
		// no checks.
		return getFileStorageManager().encryptFile(srcFile, destFile);
	}

	public boolean decryptFile(File srcFile, File destFile) {
		return getFileStorageManager().decryptFile(srcFile, destFile);
	}
}
