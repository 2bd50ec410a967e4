/*
 * Gives plugin background services one base that forwards resource lookups, event posting,
 * activity access and file encryption or decryption to the BaseMockApplication handed to the
 * constructor. The application is held strongly, but the context only through a WeakReference, so
 * the context can be collected while the service still exists. Every delegating method
 * dereferences the application without a check, so it must be non-null before any of them is
 * called. downloadData and uploadData do nothing here, and onEvent only logs, so subclasses supply
 * the real behaviour.
 */
package cn.com.talletia.android.appplugin.appservice;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.com.talletia.android.appplugin.activity.BaseMockActivity;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;
import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.filestorage.FileStorageManager;
import cn.com.talletia.android.resource.inflater.BaseLayoutInflater;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * App后台服务类
 */
public class BaseAppService {
    /**
     * Log tag taken from the class's simple name, so it reads "BaseAppService" even when a
     * subclass logs through onEvent.
     */
    private static final String TAG = BaseAppService.class.getSimpleName();

    //APP实例
    protected BaseMockApplication baseMockApplication = null;
    
    //上下文引用
    protected WeakReference<Context> contextRef;
    //业务类型
    protected int businessType;

    /**
     * Leaves businessType at Java's default of 0, so subclasses that branch on it see 0 when built
     * this way.
     */
    public BaseAppService(BaseMockApplication baseMockApplication, Context context) {
        this.contextRef = new WeakReference<Context>(context);
        this.baseMockApplication = baseMockApplication;
    }

    /**
     * Same as the two-argument form but also records bizType, which only subclasses can read,
     * since nothing here uses it.
     */
    public BaseAppService(BaseMockApplication baseMockApplication, Context context, int bizType) {
        this.contextRef = new WeakReference<Context>(context);
        this.businessType = bizType;
        this.baseMockApplication = baseMockApplication;
    }
    
    /**
     * 下载数据
     */
    public void downloadData() {
    }

    /**
     * 上传数据
     */
    public void uploadData() {
    }
    
    /**
     * 获取主Activity
     * @return Activity
     */
    public Activity getPluginActivity() {
        // The plugin activity and the current mock activity are both tracked by the application,
        // so these two getters can return different activities.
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
     * 获取Base布局加载器
     * @return BaseLayoutInflater
     */
    protected BaseLayoutInflater getBaseLayoutInflater() {
        // Builds a new inflater from the weakly held context on each call; if that context was
        // collected, null is what gets passed on.
        return BaseLayoutInflater.from(this.contextRef.get());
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
        // Posting goes through the application, so receivers are whoever the application has
        // registered, not this service.
        this.baseMockApplication.postEvent(event);
    }

    /**
     * 处理事件
     * @param event
     * void
     */
    public void onEvent(Object event) {
        // Default handler only logs the event's toString at verbose level; subclasses override it
        // to react.
        Log.v(TAG, "onEvent:" + event);
    }
    
    /**
     * 获取上下文
     * @return Context
     */
    public Context getContext() {
        // Returns null once the weakly held context has been garbage collected.
        return contextRef.get();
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
        // Fetched from the application on each call rather than cached, so a storage manager
        // replaced in the application takes effect at once.
        return getBaseMockApplication().getFileStorageManager();
    }

    /**
     * 加密文件
     * @param srcFile
     * @param destFile
     * @return boolean
     */
    public boolean encryptFile(File srcFile, File destFile) {
        // The boolean success flag is passed through from the storage manager unchanged.
        return getFileStorageManager().encryptFile(srcFile, destFile);
    }

    /**
     * 解密文件
     * @param srcFile
     * @param destFile
     * @return boolean
     */
    public boolean decryptFile(File srcFile, File destFile) {
        // Mirrors encryptFile, with the same per-call lookup of the storage manager.
        return getFileStorageManager().decryptFile(srcFile, destFile);
    }
}
