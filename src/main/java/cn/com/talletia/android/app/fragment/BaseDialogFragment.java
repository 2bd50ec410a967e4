package cn.com.talletia.android.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.com.talletia.android.app.activity.BaseActivity;
import cn.com.talletia.android.app.application.BaseApplication;
import cn.com.talletia.android.common.asynctask.AsyncTaskManager;
import cn.com.talletia.android.common.asynctask.BaseAsyncTask;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;
import cn.com.talletia.android.resource.util.ResourceUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.fragment.RoboDialogFragment;

/**
 * Dialog fragment with no title that back and outside taps cannot dismiss. It runs initData,
 * initViews and initViewEvents once when its view is created, and the refresh hooks only on later
 * resumes. It is registered on the event bus only while resumed, and it tracks one
 * BaseMockFragment per container.
 */
public abstract class BaseDialogFragment extends RoboDialogFragment {
	/**
	 * The tag comes from BaseFragment, so log lines from this class appear under that name.
	 */
	private static final String TAG = BaseFragment.class.getSimpleName();
	protected View rootView = null;
	protected boolean rootViewHasCreated = false;
	/**
     * 标识是否执行了onCreate与onResume
     */
	private boolean onCreateAndOnResume = false;
	protected int scrollDelayTime = 2;
	protected View moreView;
	protected int lastVisibleIndex;
	protected int pageItemsNum = 10;
	protected int totalCount = 0;
	protected boolean isLoading = false;
	protected int businessType;
	/** 资源ID工具类 */
	protected ResourceUtil resourceUtil;
	/** BaseMockFragment ViewContainer Map */
	private Map<ViewGroup, BaseMockFragment> baseMockFragmentMap = new ConcurrentHashMap<ViewGroup, BaseMockFragment>();

	/**
	 * BaseDialogFragment 无标题、不可取消模式构造.
	 */
	public BaseDialogFragment() {
		super();
		// The style must be set before the dialog is created, so it is set in the constructor.
		setStyle(STYLE_NO_TITLE, 0);
		// Back is not dismissed by the dialog itself; it is routed to onSysBackEvent instead.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks a fresh creation so the onResume that follows skips onResumeOnly.
		onCreateAndOnResume = true;
		BaseLayoutInflater baseLayoutInflater = BaseLayoutInflater.from(getBaseActivity());
		// Subclasses implement the BaseLayoutInflater overload. Whatever it returns becomes
		// rootView.
		rootView = onCreateView(baseLayoutInflater, container, savedInstanceState);
		return rootView;
	}

	protected abstract View onCreateView(BaseLayoutInflater baseLayoutInflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Keeps the keyboard hidden when the dialog opens and pans the window rather than resizing
		// it. getDialog() must not be null here.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// The startActivity overrides read resourceUtil, so calling them before this line throws a
		// NullPointerException.
		resourceUtil = new ResourceUtil(getBaseActivity());

		// 初始化系统返回事件
		initSysBackEvent();
		// 初始化数据
		initData();
		// This runs on the UI thread, so runOnUiThread executes at once. The views and events are
		// therefore set up right after initData, in that order.
		getBaseActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 初始化View
				initViews();
				// 初始化View事件
				initViewEvents();
			}
		});
	}

	/**
	 * initSysBackEvent:初始化系统返回事件
	 *
	 * @return void 设定文件
	 */
	private void initSysBackEvent() {
		//点击返回键监听
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

			// The listener gets both the down and the up event of a single press; onSysBackEvent
			// runs on the up event only, as an activity's onBackPressed does.
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					return onSysBackEvent();
				}
				return false;
			}
		});
	}

	/**
	 * onSysBackEvent:处理系统返回事件
	 *
	 * @return boolean 是否已处理返回事件
	 */
	protected boolean onSysBackEvent() {
		// False leaves back unhandled. Because the dialog is not cancelable, it stays open.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers on every resume and pairs with the unregister in onPause.
		BaseApplication.getInstance().registerEventBus(this);
		// The flag is read before it is reset, so only the first resume after creation is skipped.
		if (!onCreateAndOnResume) {
			onResumeOnly();
		}
		onCreateAndOnResume = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		BaseApplication.getInstance().unregisterEventBus(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters again and releases the mock fragments before the base class tears down.
		BaseApplication.getInstance().unregisterEventBus(this);
		clearBaseMockFragmentList();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * onResumeOnly:TODO(重新响应的一些操作：更新数据等)
	 *
	 * @return void 设定文件
	 */
	private void onResumeOnly() {
		// 刷新数据, 刷新View, 刷新View事件
		refreshData();
		refreshViews();
		refreshViewEvents();
	}

	/*********************************************** View Life Start *****************************************************/

	/**
	 * initData:初始化数据
	 *
	 * @return void 设定文件
	 */
	protected void initData() {
	}

	/**
	 * initViews:初始化View
	 *
	 * @return void 设定文件
	 */
	protected void initViews() {
	}

	/**
	 * initViewEvents:初始化View事件
	 *
	 * @return void 设定文件
	 */
	protected void initViewEvents() {
	}

	/**
	 * refreshData:刷新数据
	 *
	 * @return void 设定文件
	 */
	protected void refreshData() {
	}

	/**
	 * refreshViews:刷新View
	 *
	 * @return void 设定文件
	 */
	protected void refreshViews() {
	}

	/**
	 * refreshViewEvents:刷新View事件
	 *
	 * @return void 设定文件
	 */
	protected void refreshViewEvents() {
	}

	/*********************************************** View Life End *****************************************************/

	/**
	 * getBaseActivity:获取BaseActivity
	 *
	 * @return BaseActivity 设定文件
	 */
	public BaseActivity getBaseActivity() {
		// The host must be a BaseActivity or this cast throws. The result is null while detached.
		return (BaseActivity) getActivity();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// The transition animations are looked up by name, so these anim resources must exist.
		getActivity().overridePendingTransition(resourceUtil.getAnimResourceId("anim_push_right_in"), resourceUtil.getAnimResourceId("anim_push_left_out"));
	}

	/**
	 * getBaseLayoutInflater:获取BaseLayoutInflater对象
	 *
	 * @return BaseLayoutInflater 设定文件
	 */
	protected BaseLayoutInflater getBaseLayoutInflater() {
		return BaseLayoutInflater.from(getActivity());
	}

	/*****************************************   Resource ID BaseLayoutInflater Begin ****************************************************/

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(resourceUtil.getAnimResourceId("anim_push_right_in"), resourceUtil.getAnimResourceId("anim_push_left_out"));
	}

	/**
	 * getResourceString:根据资源String ID获取String值
	 *
	 * @param resID
	 * @return String 设定文件
	 */
	protected String getResourceString(int resID) {
		return BaseApplication.getInstance().getResourceString(resID);
	}

	/**
	 * getResourceInteger:根据资源Integer ID获取Integer值
	 *
	 * @param resID
	 * @return int 设定文件
	 */
	protected int getResourceInteger(int resID) {
		return BaseApplication.getInstance().getResourceInteger(resID);
	}

	/**
	 * getResourceColor:根据资源Color ID获取Color值
	 *
	 * @param resID
	 * @return int 设定文件
	 */
	protected int getResourceColor(int resID) {
		return BaseApplication.getInstance().getResourceColor(resID);
	}

	/**
	 * getResourceStringArray:根据资源ID得到String数组.
	 *
	 * @param resID
	 * @return String[] 设定文件
	 */
	protected String[] getResourceStringArray(int resID) {
		return BaseApplication.getInstance().getResourceStringArray(resID);
	}

	/**
	 * getResourceIntArray:根据资源ID得到Int数组.
	 *
	 * @param resID
	 * @return int[] 设定文件
	 */
	protected int[] getResourceIntArray(int resID) {
		return BaseApplication.getInstance().getResourceIntArray(resID);
	}

	/**
	 * getResourceDrawable:根据资源Drawable ID 获取Drawable对象
	 *
	 * @param resID
	 * @return Drawable 设定文件
	 */
	protected Drawable getResourceDrawable(int resID) {
		return BaseApplication.getInstance().getResourceDrawable(resID);
	}

	/**
	 * getResourceHashMap:TODO(根据资源HashMapResId，获取Map<String, String>数据集合)
	 *
	 * @param hashMapResId
	 * @return Map<String,String> 设定文件
	 */
	protected Map<String, String> getResourceHashMap(int hashMapResId) {
		return BaseApplication.getInstance().getResourceHashMap(hashMapResId);
	}

	/**
	 * getResourceIntegerHashMap:TODO(根据资源HashMapResId，获取Map<Integer, String>数据集合)
	 *
	 * @param hashMapResId
	 * @return Map<Integer,String> 设定文件
	 */
	protected Map<Integer, String> getResourceIntegerHashMap(int hashMapResId) {
		return BaseApplication.getInstance().getResourceIntegerHashMap(hashMapResId);
	}

	/**
	 * postEvent:发送EventBus Event事件
	 *
	 * @param event
	 * @return void 设定文件
	 */
	public void postEvent(Object event) {
		BaseApplication.getInstance().postEvent(event);
	}

	/**
	 * onEvent:EventBus onEvent事件响应
	 *
	 * @param event
	 * @return void 设定文件
	 */
	public void onEvent(Object event) {
		// The default handler only logs the event.
		Log.v(TAG, "onEvent:" + event);
	}
	
	public void showSoftKeyBoard(View focusView) {
		getBaseActivity().showSoftKeyBoard(focusView);
	}
	public void showSoftKeyBoard() {
		getBaseActivity().showSoftKeyBoard();
	}

	public void showSoftKeyBoard(AlertDialog dia) {
		getBaseActivity().showSoftKeyBoard(dia);
	}

	public void closeSoftKeyBoard() {
		getBaseActivity().closeSoftKeyBoard();
	}

	public void closeSoftKeyBoard(View  view) {
		getBaseActivity().closeSoftKeyBoard(view);
	}

	public void closeSoftKeyBoard(AlertDialog dia) {
		getBaseActivity().closeSoftKeyBoard(dia);
	}

	public void closeSoftKeyBoard(Dialog dia) {
		getBaseActivity().closeSoftKeyBoard(dia);
	}
	/**
	 * showDialogFragment:显示DialogFragment.
	 *
	 * @param dialogFragment
	 * @return void 设定文件
	 */
	public void showDialogFragment(BaseDialogFragment dialogFragment) {
		getBaseActivity().showDialogFragment(dialogFragment);
	}

	/**
	 * showDialogFragment:显示DialogFragment.
	 *
	 * @param dialogFragment
	 * @return void 设定文件
	 */
	public void showDialogFragment(BaseDialogFragment dialogFragment, String tag) {
		getBaseActivity().showDialogFragment(dialogFragment, tag);
	}

	/**
	 * speechText:语音播报文本
	 *
	 * @param textResID
	 * @return void 设定文件
	 */
	public void speechText(int textResID) {
		BaseApplication.getInstance().speechText(textResID);
	}
	
	/**
	 * speechText:语音播报文本
	 *
	 * @return void 设定文件
	 */
	public void speechText(String text) {
		BaseApplication.getInstance().speechText(text);
	}

	/**
	 *
	 * replaceMockFragment:TODO(替换Mock UI)
	 *
	 * @param viewContainer
	 * @param baseMockFragment
	 * @return void 设定文件
	 */
	public void replaceMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {
		// The activity swaps the UI first. Then any previous fragment for this container is
		// dropped from the map and the event bus, and the new one is recorded. With no previous
		// fragment, the remove does nothing.
		getBaseActivity().replaceMockFragment(viewContainer, baseMockFragment);
		BaseMockFragment preBaseMockFragment = baseMockFragmentMap.get(viewContainer);
		removeBaseMockFragment(viewContainer, preBaseMockFragment);
		addBaseMockFragment(viewContainer, baseMockFragment);
	}

	/**
	 * addBaseMockFragment:TODO(添加BaseMockFragment到集合中)
	 *
	 * @param viewContainer
	 * @param baseMockFragment
	 * @return void 设定文件
	 */
	public void addBaseMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {
		baseMockFragmentMap.put(viewContainer, baseMockFragment);
	}

	/**
	 * removeBaseMockFragment:TODO(移除BaseMockFragment从集合中)
	 *
	 * @param viewContainer
	 * @param baseMockFragment
	 * @return void 设定文件
	 */
	public void removeBaseMockFragment(ViewGroup viewContainer, BaseMockFragment baseMockFragment) {
		if (baseMockFragment != null) {
			if (viewContainer != null) {
				// The two-argument remove deletes the entry only if the container still maps to
				// this fragment.
				baseMockFragmentMap.remove(viewContainer, baseMockFragment);
			}
			// Unregistration happens even when the container is null.
			BaseApplication.getInstance().unregisterEventBus(baseMockFragment);
		}
	}

	/**
	 *
	 * clearBaseMockFragmentList:TODO(清空Mock Fragment)
	 *
	 * @return void 设定文件
	 */
	private void clearBaseMockFragmentList() {
		// Iterating a ConcurrentHashMap does not throw if the map is changed during the loop.
		for (Map.Entry<ViewGroup, BaseMockFragment> entry : baseMockFragmentMap.entrySet()) {
			BaseMockFragment itemMockFragment = entry.getValue();
			BaseApplication.getInstance().unregisterEventBus(itemMockFragment);
		}
		getBaseActivity().removeBaseMockFragmentList(baseMockFragmentMap);
		baseMockFragmentMap.clear();
	}

	/**
	 *
	 * setLayoutAnimation:TODO(为ViewGroup设置布局动画，不延迟)
	 *
	 * @param viewGroup
	 * @param animResId
	 * @return void 设定文件
	 */
	protected void setLayoutAnimation(ViewGroup viewGroup, int animResId) {
		getBaseActivity().setLayoutAnimation(viewGroup, animResId);
	}

	/**
	 *
	 * setLayoutAnimation:TODO(为ViewGroup设置布局动画，顺序延迟)
	 *
	 * @param viewGroup
	 * @param animResId
	 * @param order
	 * @param delay
	 * @return void 设定文件
	 */
	protected void setLayoutAnimation(ViewGroup viewGroup, int animResId, int order, float delay) {
		getBaseActivity().setLayoutAnimation(viewGroup, animResId, order, delay);
	}

	/**
	 * executeAsyncTask:执行异步任务.
	 *
	 * @param asyncTask
	 * @return void 设定文件
	 */
	protected void executeAsyncTask(BaseAsyncTask asyncTask) {
		AsyncTaskManager.execute(asyncTask);
	}

	/**
	 * isOnLineModel:当前是否在线模式
	 * @return boolean 设定文件
	 */
	public boolean isOnLineModel() {
		return BaseApplication.getInstance().isOnLineModel();
	}

	/**
	 * isOffLineModel:当前是否离线模式
	 * @return boolean 设定文件
	 */
	public boolean isOffLineModel() {
		return BaseApplication.getInstance().isOffLineModel();
	}

	/**
	 * @return the baseMockFragmentMap
	 */
	public Map<ViewGroup, BaseMockFragment> getBaseMockFragmentMap() {
		// Returns the live map, not a copy.
		return baseMockFragmentMap;
	}

	/**
	 * 获取BaseApplication.
	 */
	public BaseApplication getBaseApplication(){
		return BaseApplication.getInstance();
	}
	public FileStorageManager getFileStorageManager(){
		return getBaseApplication().getFileStorageManager();
	}
	/**
	 * encryptFile 加密文件.
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public boolean encryptFile(File srcFile, File destFile) {
		return getFileStorageManager().encryptFile(srcFile, destFile);
	}
	/**
	 * decryptFile 解密文件.
	 * @param srcFile
	 * @param destFile
	 * @return
	 */
	public boolean decryptFile(File srcFile, File destFile) {
		return getFileStorageManager().decryptFile(srcFile, destFile);
	}
}
