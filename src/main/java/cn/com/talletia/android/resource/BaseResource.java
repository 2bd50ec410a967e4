package cn.com.talletia.android.resource;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * <p> 描述 </p>
 * <p> 基于原Application里的资源进行封装，以支持换肤功能</p>
 */
public class BaseResource extends Resources{
    private static final String TAG = BaseResource.class.getSimpleName();

    private Context appContext;

    private ResourceManager resourceManager;

    /**
     * 默认构造函数<br/>
     *
     * @param appContext
     * @param assets
     * @param metrics
     * @param config
     */
    public BaseResource(Application appContext, AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
        this.appContext = appContext;
    }

    /**
     * 覆盖原方法，优先加载皮肤中的图片<br/>
     *
     * @param id
     * @return
     * @throws NotFoundException
     */
    @Override
    public Drawable getDrawable(int id) throws NotFoundException {
        //优先从皮肤包中加载drawable
        Drawable drawable = resourceManager.getSkinDrawable(id);
        // This requires setResourceManager to have been called first. The ResourceManager
        // constructor does this. A null result means the skin has no such drawable, so the app's
        // own drawable is used.
        if (drawable != null) {
            return drawable;
        }

        return super.getDrawable(id);
    }

    @Override
    public int getColor(int id) throws NotFoundException{
        Integer iColor = resourceManager.getSkinColor(id);
        // A null result means the skin has no such color or lookup failed, so the app's color is
        // returned.
        if (iColor != null) {
            return iColor;
        }

        return super.getColor(id);
    }

    /**
     * 获取密度尺寸<br/>
     *
     * @param id
     * @return
     * @throws NotFoundException
     */
    public float getDensityDimension(int id) throws NotFoundException {
        // The skin value is divided by density. For example, 48px at density 2.0 gives 24. The
        // fallback value from the app's resources is divided the same way.
        float scaleRatio = getDisplayMetrics().density;
        Float dimension = resourceManager.getSkinDensityDimension(id, scaleRatio);
        if (dimension != null) {
            return dimension;
        }
        return super.getDimension(id) / scaleRatio;
    }

    /**
     * 获取尺寸<br/>
     *
     * @param id
     * @return
     * @throws NotFoundException
     */
    @Override
    public float getDimension(int id) throws NotFoundException {
        // A null result means no skin value, so the app's own dimension is returned.
        Float dimension = resourceManager.getSkinDimension(id);
        if (dimension != null) {
            return dimension;
        }
        return super.getDimension(id);
    }

    /**
     * @return resourceManager
     */
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /**
     * @param resourceManager 要设置的 resourceManager
     */
    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }
    
}
