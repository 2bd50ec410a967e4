/*
 * Stores an application Context and forwards image and network limits to AQuery's static
 * AjaxCallback and BitmapAjaxCallback setters. Those limits are therefore process-wide, shared by
 * every AQuery use, not tied to this instance. The constructor stores the context and then calls
 * initDefault.
 */
package cn.com.talletia.android.cache;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;

/**
 * 介绍：缓存管理类，用于配置AQuery的网络并发数量及图片内存缓存
 */

public class CacheManager {
	
	private static final String TAG = "CacheManager";
	
	private Context appContext;

	public CacheManager(Context appContext)
	{
		this.appContext = appContext;
		// Runs after the context is stored, so initDefault can already read getAppContext.
		initDefault();
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setAppContext(Context appContext) {
		this.appContext = appContext;
	}
	

	public void initDefault()
	{
	}
	
	/*********************************************************************************************************
	 * 跟网络图片加载相关的方法
	 ********************************************************************************************************/
	/** 设置网络响应并发数量，即AjaxCallback的最大数量*/
	public void setNetworkLimit(int limit)
	{
		// Caps how many AjaxCallback network requests AQuery runs at the same time.
		AjaxCallback.setNetworkLimit(limit);
	}
	
	/** 设置缓存图标个数*/
	public void setIconCacheLimit(int limit)
	{
		BitmapAjaxCallback.setIconCacheLimit(limit);
	}
	
	/** 设置常规bitmap缓存个数*/
	public void setCacheLimit(int limit)
	{
		BitmapAjaxCallback.setCacheLimit(limit);
	}
	
	/** 设置bitmap的像素上限*/
	public void setPixelLimit(int limit)
	{
		BitmapAjaxCallback.setPixelLimit(limit);
	}
	
	/** 设置bitmap的最大像素上限*/
	public void setMaxPixelLimit(int limit)
	{
		BitmapAjaxCallback.setMaxPixelLimit(limit);
	}
	
}
