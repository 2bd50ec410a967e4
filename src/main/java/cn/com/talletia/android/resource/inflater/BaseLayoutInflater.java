package cn.com.talletia.android.resource.inflater;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.resource.BaseResource;

import java.lang.ref.WeakReference;

/**
 * <p>
 * LayoutInflater的代理类，初始化base_resource中对应Resources.
 */
public class BaseLayoutInflater
{
    private static final String TAG = BaseLayoutInflater.class.getSimpleName();

    /**
     * Held weakly so the inflater does not keep the context alive; once it is collected,
     * getContent() returns null and inflate fails at the resource lookup.
     */
    private WeakReference<Context> contextRef;

    private LayoutInflater layoutInflater;

    /**
     * constructor
     */
    protected BaseLayoutInflater(Context context, LayoutInflater layoutInflater)
    {
        contextRef = new WeakReference<Context>(context);
        this.layoutInflater = layoutInflater;
    }

    /**
     * <p>
     * Obtains the LayoutInflater from the given context.
     *
     * @param context  The Context.
     * @return LayoutInflater
     */
    public static BaseLayoutInflater from(Context context)
    {
        // Wraps the context's system inflater. A null service is treated as a fatal setup error
        // rather than returned as null.
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater == null)
        {
            throw new AssertionError("LayoutInflater not found.");
        }
        return new BaseLayoutInflater(context, layoutInflater);
    }

    /**
     * <p>
     * Inflate a new view hierarchy from the specified xml resource. Throws
     * InflateException if there is an error.
     *
     * @param resource ID for an XML layout resource to load (e.g.,
     *            <code>R.layout.main_page</code>)
     * @return The root View of the inflated XML file.
     */
    public View inflate(int resource)
    {
        return inflate(resource, null);
    }

    /**
     * <p>
     * Inflate a new view hierarchy from the specified xml resource. Throws
     * InflateException if there is an error.
     *
     * @param resource ID for an XML layout resource to load (e.g.,
     *            <code>R.layout.main_page</code>)
     * @param root Optional view that provides a set of LayoutParams values
     *            for root of the returned hierarchy.
     * @return The root View of the inflated XML file.
     */
    public View inflate(int resource, ViewGroup root)
    {
        return inflate(resource, root, false);
    }

    /**
     * <p>
     * Inflate a new view hierarchy from the specified xml resource. Throws
     * InflateException if there is an error.
     *
     * @param resource ID for an XML layout resource to load (e.g.,
     *            <code>R.layout.main_page</code>)
     * @param root Optional view to be the parent of the generated hierarchy (if
     *            <em>attachToRoot</em> is true), or else simply an object that
     *            provides a set of LayoutParams values for root of the returned
     *            hierarchy (if <em>attachToRoot</em> is false.)
     * @param attachToRoot Whether the inflated hierarchy should be attached to
     *            the root parameter? If false, root is only used to create the
     *            correct subclass of LayoutParams for the root view in the XML.
     * @return The root View of the inflated hierarchy. If root was supplied and
     *         attachToRoot is true, this is root; otherwise it is the root of
     *         the inflated XML file.
     */
    public View inflate(int resource, ViewGroup root, boolean attachToRoot)
    {
        if (layoutInflater == null)
        {
            throw new AssertionError("LayoutInflater not found.");
        }
        
        // Resources come from the application context, not the context given to from(), so
        // translation and skinning only work when the Application returns a BaseResource from
        // getResources().
        Resources srcRes = getContent().getApplicationContext().getResources();
        
        if(srcRes == null)
        {
            return null;
        }
        
        // srcResources 必须是BaseResource类型
        if (!(srcRes instanceof BaseResource))
        {
            Log.w(TAG, "srcResources  is not BaseResource, please overwrride method getResources in Appliacation ");
            
            // Fallback: plain inflation with the caller's ID, with no base_resource translation
            // and no skin pass.
            return layoutInflater.inflate(resource, root, attachToRoot);
        }
        
        BaseResource baseResource = null;
        
        int targetResId = resource;
        
        try
        {
            
            baseResource = (BaseResource)srcRes;
            
        }
        catch (Exception e)
        {
            Log.e(TAG, "baseResource  error, please overwrride method getResources in Appliacation ", e);
        }
        
        if (baseResource == null)
        {
            return null;
        }
        
        // 得到layout名称
        String strResourceName = baseResource.getResourceEntryName(targetResId);
        
        // 得到对应的base_resource布局ID
        int translateBaseResourceID = baseResource.getResourceManager().getBaseResourceAreaLayoutID(resource);
        
        // IDs below 1, such as 0 or -1, mean no base_resource mapping exists, so the caller's
        // layout ID is inflated unchanged.
        if (translateBaseResourceID < 1)
        {
            Log.d(TAG, "inflate layoutName: " + strResourceName + " , layoutResID: " + resource);
        }
        else
        {
            strResourceName = baseResource.getResourceEntryName(translateBaseResourceID);
            
            Log.d(TAG, "inflate  translate layoutName: " + strResourceName + "  , translate layoutResID: "
                    + translateBaseResourceID);
            
            // From here on the translated ID is used for both inflation and the skin pass, so they
            // always refer to the same layout.
            targetResId = translateBaseResourceID;
        }
        
        View view = layoutInflater.inflate(targetResId, root, attachToRoot);
        
        // 初始化皮肤，需要view为ViewGroup（如ImageView、Button等不处理）
        if (view instanceof ViewGroup)
        {
            baseResource.getResourceManager().initViewsSkin((ViewGroup)view, targetResId);
        }
        
        return view;
    }

    /**
     * <p>
     * Gets the context.
     *
     * @return The context.
     */
    public Context getContent()
    {
        return contextRef.get();
    }
}
