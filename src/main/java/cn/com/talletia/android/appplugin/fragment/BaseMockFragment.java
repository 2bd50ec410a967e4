package cn.com.talletia.android.appplugin.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import cn.com.talletia.android.appplugin.activity.BaseMockActivity;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.filestorage.FileStorageManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * App主界面Fragment类
 */
public abstract class BaseMockFragment {
    private static final String TAG = BaseMockFragment.class.getSimpleName();

    //APP实例
    protected BaseMockApplication baseMockApplication = null;

    //Fragment的根布局
    protected WeakReference<View> rootViewRef = null;
    // Holds the root until onDestroy, also while no container does.
    private View rootView = null;

    //上下文引用
    protected WeakReference<Activity> contextRef;

    //应用程序上下文
    protected Application appContext;
    
    /**
     * 构造函数
     * @param baseMockApplication
     * @param context
     */
    public BaseMockFragment(BaseMockApplication baseMockApplication, Activity context) {
        this.contextRef = new WeakReference<Activity>(context);
        // The Application is read eagerly and held strongly, so it stays usable after the Activity
        // reference is cleared or collected. A null Activity throws here.
        this.appContext = context.getApplication();
        this.baseMockApplication = baseMockApplication;
    }

    /**
     * 初始化界面
     */
    public void onCreate(){
        //把当前Fragment注册到EventBus以接收事件
        baseMockApplication.registerEventBus(this);

        // onCreateView must run first: it fills rootViewRef, which getRootView reads for
        // onViewCreated.
        this.onCreateView();
        this.onViewCreated(getRootView());
    }
    
    public View onCreateView() {
        //用应用程序上下文创建Android SDK自带的LayoutInflater
        LayoutInflater fragmentLayoutInflater = LayoutInflater.from(getAppContext());

        View view = this.onCreateView(fragmentLayoutInflater);
        // The root view is also held strongly until onDestroy, so getRootView and findViewById
        // see it before it is attached.
        rootViewRef = new WeakReference<View>(view);
        rootView = view;
        return this.getRootView();
    }

    /**
     * 生成Fragment View的方法
     * @param fragmentInflater Fragment局部的布局解析器
     * @return View
     */
    protected abstract View onCreateView(LayoutInflater fragmentInflater);

    /**
     * View创建完成回调
     */
    public void onViewCreated(View view) {
        // initData runs on the calling thread and always finishes before initViews is queued or
        // run. runOnUiThread runs the block at once when already on the UI thread, otherwise it
        // posts it.
        initData();
        // Requires the plugin Activity to be non-null, or this throws before the view setup is
        // scheduled.
        this.baseMockApplication.getPluginActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViews();
                initViewEvents();
            }
        });
    }

    public View getView() {
        return rootViewRef.get();
    }

    /**
     * Fragment销毁时调用
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        //Fragment销毁时从EventBus反订阅
        baseMockApplication.unregisterEventBus(this);

        // After this, getView, getRootView, findViewById and getContext throw NullPointerException
        // because the references themselves are null. appContext is kept.
        rootViewRef = null;
        rootView = null;
        contextRef = null;
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化界面
     */
    protected void initViews(){
    }

    /**
     * 初始化界面事件
     */
    protected void initViewEvents() {
    }
    
    /**
     * 重定向时，对Fragment刷新
     */
    public void onResume() {
        // Same order as creation: data first, then views, then their events, so views can render
        // refreshed data.
        refreshData();
        refreshViews();
        refreshViewEvents();
    }

    /**
     * onResume时刷新Fragment数据
     */
    protected void refreshData() {
    }
    
    /**
     * onResume时刷新Fragment界面
     */
    protected void refreshViews() {
    }

    /**
     * onResume时刷新Fragment界面事件
     */
    protected void refreshViewEvents() {
    }

    /**
     * 根据布局中的ID查找组件
     * @param vId
     * @return View
     */
    public View findViewById(int vId) {
        // Throws NullPointerException before onCreateView or after onDestroy, and also when the
        // weakly held view has been collected.
        return rootViewRef.get().findViewById(vId);
    }

    /**
     * 生成Fragment子View的方法
     * @return LayoutInflater 局部的布局解析器
     */
    protected LayoutInflater getBaseLayoutInflater() {
        // Uses the Application context like onCreateView, so child views are inflated the same way
        // as the root.
        return LayoutInflater.from(getAppContext());
    }

    /**
     * 获取String资源
     * @param resID
     * @return String
     */
    protected String getResourceString(int resID) {
        return this.baseMockApplication.getResourceString(resID);
    }

    /**
     * 获取Integer资源
     * @param resID
     * @return int
     */
    protected int getResourceInteger(int resID) {
        return this.baseMockApplication.getResourceInteger(resID);
    }

    /**
     * 获取Color资源
     * @param resID
     * @return int
     */
    protected int getResourceColor(int resID) {
        return this.baseMockApplication.getResourceColor(resID);
    }

    /**
     * 获取String数组资源
     * @param resID
     * @return String[]
     */
    protected String[] getResourceStringArray(int resID) {
        return this.baseMockApplication.getResourceStringArray(resID);
    }

    /**
     * 获取整数数组资源
     * @param resID
     * @return int[]
     */
    protected int[] getResourceIntArray(int resID) {
        return this.baseMockApplication.getResourceIntArray(resID);
    }

    /**
     * 获取图形资源
     * @param resID
     * @return Drawable
     */
    protected Drawable getResourceDrawable(int resID) {
        return this.baseMockApplication.getResourceDrawable(resID);
    }

    /**
     * 从资源里面获取Map数据
     * @param hashMapResId
     */
    protected Map<String, String> getResourceHashMap(int hashMapResId) {
        return this.baseMockApplication.getResourceHashMap(hashMapResId);
    }

    /**
     * 从资源里面获取Map数据
     * @param hashMapResId
     */
    protected Map<Integer, String> getResourceIntegerHashMap(int hashMapResId) {
        return this.baseMockApplication.getResourceIntegerHashMap(hashMapResId);
    }
    /**
     * 发送事件
     * @param event
     * void
     */
    public void postEvent(Object event) {
        this.baseMockApplication.postEvent(event);
    }

    /**
     * 处理事件
     * @param event
     * void
     */
    public void onEvent(Object event) {
        Log.v(TAG, "onEvent:" + event);
    }

    /**
     * 获取主Activity
     * @return Activity
     */
    public Activity getPluginActivity() {
        return this.baseMockApplication.getPluginActivity();
    }

    /**
     * 获取当前Activity
     * @return BaseMockActivity
     */
    public BaseMockActivity getBaseMockActivity() {
        return this.baseMockApplication.getCurrentMockActivity();
    }

    /**
     * 获取根布局
     * @return the rootView
     */
    public View getRootView() {
        return rootViewRef.get();
    }

    /**
     * 设置根布局
     * @param rootView the rootView to set
     */
    public void setRootView(View rootView) {
        // Still a weak reference. The caller must keep the view reachable elsewhere.
        this.rootViewRef = new WeakReference<View>(rootView);
    }

    /**
     * 获取上下文
     * @return Context
     */
    public Context getContext() {
        return contextRef.get();
    }

    /**
     * 设置上下文
     * @param mContext the mContext to set
     */
    public void setContext(Activity mContext) {
        // Replaces the reference cleared by onDestroy, but appContext is not updated from the new
        // Activity.
        this.contextRef = new WeakReference<Activity>(mContext);
    }

    /**
     * 获取应用程序主上下文
     * @return Application
     */
    public Application getAppContext() {
        return appContext;
    }

    /**
     * 获取BaseMockApplication
     * @return the baseMockApplication
     */
    public BaseMockApplication getBaseMockApplication() {
        return baseMockApplication;
    }

    /**
     * 获取文件存储器
     * @return FileStorageManager
     */
    public FileStorageManager getFileStorageManager() {
        return getBaseMockApplication().getFileStorageManager();
    }

    /**
     * 加密文件
     * @param srcFile
     * @param destFile
     * @return boolean
     */
    public boolean encryptFile(File srcFile, File destFile) {
        return getFileStorageManager().encryptFile(srcFile, destFile);
    }

    /**
     * 解密文件
     * @param srcFile
     * @param destFile
     * @return boolean
     */
    public boolean decryptFile(File srcFile, File destFile) {
        return getFileStorageManager().decryptFile(srcFile, destFile);
    }
}
