/*
 * Base for list adapters that bind each item of type T to a row view through a BaseViewHolder, and
 * that reach resources, events and file encryption through a BaseMockApplication. getView asks the
 * subclass for the row view and reads the holder from its tag. It then calls the view hook and the
 * event hook for that row. updateData replaces the contents in place, and static helpers size a
 * ListView to fit all its rows up to a cap.
 */
package cn.com.talletia.android.appplugin.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.talletia.android.app.common.helper.BaseViewHolder;
import cn.com.talletia.android.app.common.helper.ViewHelper;
import cn.com.talletia.android.appplugin.application.BaseMockApplication;
import cn.com.talletia.android.common.asynctask.AsyncTaskManager;
import cn.com.talletia.android.common.asynctask.BaseAsyncTask;
import cn.com.talletia.android.filestorage.FileStorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseModelAdapter<T> extends ArrayAdapter<T> {
	private static final String TAG = BaseModelAdapter.class.getSimpleName();
	
    protected BaseMockApplication baseMockApplication;
	/**
	 * The same list handed to ArrayAdapter, which keeps it as its backing list, so clear and
	 * addAll change this list too.
	 */
	protected List<T> data;
	private int layoutResourceId = 0;   
	
	/**
	 * Set only by the second constructor; it stays 0 with the first.
	 */
	protected int businessType;
	
	protected ViewGroup viewContainer;
	
	public int getLayoutResourceId()
    {
        return layoutResourceId;
    }
	
	public interface OnCheckedStateChangedListener<T>
	{
		void OnCheckedStateChanged(T item);
	}

    public BaseModelAdapter(BaseMockApplication baseMockApplication, Context context, int layoutResourceId, List<T> objects)
    {
        super(context, layoutResourceId, objects);

        this.layoutResourceId = layoutResourceId;
        this.data = objects;
        this.baseMockApplication = baseMockApplication;
    }
    
    public BaseModelAdapter(BaseMockApplication baseMockApplication, Context context, int layoutResourceId, List<T> objects, int businessType) {
    	super(context, layoutResourceId, objects);
    	
        this.layoutResourceId = layoutResourceId;
        this.data = objects;
        this.businessType = businessType;
        this.baseMockApplication = baseMockApplication;
	}

    @Override
    public int getCount()
    {
        return super.getCount();
    }

    @Override
    public T getItem(int position)
    {
        return super.getItem(position);
    }

    @Override
    public int getPosition(T item)
    {
        return super.getPosition(item);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
    	// The default initConvertView returns convertView unchanged, and that is null for a new
    	// row. Subclasses must override it to inflate the layout and set a BaseViewHolder as tag,
    	// or getTag throws.
    	convertView = initConvertView(position, convertView);
    	
    	BaseViewHolder viewHolder = (BaseViewHolder)convertView.getTag();
    	T item = getItem(position);

        // Runs for recycled rows too, so the hooks must reset every piece of view state they set,
        // or a row can show state left from an earlier item.
        initViews(position, viewHolder, item);
        initViewEvents(position, viewHolder, item);

        return convertView;
    }
    
    protected View initConvertView(int position, View convertView) {
        return convertView;
    }
    
    protected void initViews(int position, BaseViewHolder viewHolder, T item) {
    }
    
    protected void initViewEvents(int position, BaseViewHolder viewHolder, T item) {
    	
    }
    
    public List<T> getData() {
		return data;
	}
    
    /**
     * A null list just empties the adapter. The items are copied first, so the list given to the
     * constructor may be passed back in.
     */
    public void updateData(List<T> objects) {
    	List<T> items = objects == null ? null : new ArrayList<T>(objects);
    	clear();
    	if(items != null) {
    		addAll(items);
    	}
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
	
	/**
     * 根据ListView的所有子项的高度设置其高度，最大高度取int最大值
     * @param listView listView
     * @return false：没有超过最大值；true：超过最大值
     */
    public static boolean setListViewHeight(ListView listView)
    {
        // A cap of Integer.MAX_VALUE cannot be exceeded by an int height, so the height is never
        // clipped and this always returns false.
        return setListViewHeight(listView, Integer.MAX_VALUE);
    }
    
    /**
     * 使用资源中配置的最大高度来设置ListView的高度
     * @param listView listView
     * @param iMaxHeightDPResId 最大高度，单位dp
     * @return false：没有超过最大值；true：超过最大值
     */
    public static boolean setListViewHeightByMaxHeightResId(ListView listView, int iMaxHeightDPResId)
    {
        //dp  
        Context context = listView.getContext();
        // The resource is a plain integer read as dp; ViewHelper.dip2px turns it into the pixel
        // cap.
        int iMaxHeightDP = context.getResources().getInteger(iMaxHeightDPResId);
        //dp转成px  
        float fMaxHeight = ViewHelper.dip2px(listView.getContext(), iMaxHeightDP);
        return setListViewHeight(listView, fMaxHeight);
    }

    /**
     * 根据ListView的所有子项的高度设置其高度
     * @param listView listView
     * @param fMaxHeight 最大高度
     * @return false：没有超过最大值；true：超过最大值
     */
    public static boolean setListViewHeight(ListView listView, float fMaxHeight)
    {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter the height is left unchanged.
        if (null == listAdapter)
        {
            return false;
        }
        int totalHeight = 0;
        
        for (int i = 0, len = listAdapter.getCount(); i < len; i++)
        {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if (null != listItem)
            {
                // 计算子项View的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
        }

        // The ListView must already have layout params, as it does once inflated into a parent, or
        // setting the height throws.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        int iTempHeight = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        int iMaxHeight = (int) fMaxHeight;
        // With a cap of 120 the example is clipped to 120 and returns true. An empty adapter gets
        // height 0 and returns false. The int cast drops any fraction of the cap.
        boolean bOutOfMaxHeight = iTempHeight > iMaxHeight;
        params.height = bOutOfMaxHeight ? iMaxHeight : iTempHeight;

        // 设置ListView的布局参数
        listView.setLayoutParams(params);

        return bOutOfMaxHeight;
    }
    
    public void postEvent(Object event) {
    	baseMockApplication.postEvent(event);
    }
    
    protected void setLayoutAnimation(ViewGroup viewGroup, int animResId) {
    	ViewHelper.setLayoutAnimation(viewGroup, animResId);
    }
    
    public void setLayoutAnimation(ViewGroup viewGroup, int animResId, int order, float delay) {
    	ViewHelper.setLayoutAnimation(viewGroup, animResId, order, delay);
    }
    
    /**
     * Hands the task to AsyncTaskManager instead of starting it here, so subclasses run background
     * work the same way.
     */
    protected void executeAsyncTask(BaseAsyncTask asyncTask) {
    	AsyncTaskManager.execute(asyncTask);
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

	public ViewGroup getViewContainer() {
		return viewContainer;
	}

	public void setViewContainer(ViewGroup viewContainer) {
		this.viewContainer = viewContainer;
	}

	public BaseMockApplication getBaseMockApplication() {
		return baseMockApplication;
	}
}
