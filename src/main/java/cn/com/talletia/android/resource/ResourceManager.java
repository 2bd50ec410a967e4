/*
 * Runs a skin layer over the app's resources: it loads a skin APK named in shared preferences,
 * maps each app resource ID to the ID with the same entry name and type in that skin, and returns
 * skin drawables, colours and dimensions, or null so the caller falls back to the app's own value.
 * The BaseResource it builds or receives is linked back to it, and its getDrawable, getColor and
 * getDimension overrides call the skin lookups first. The manager also reads the skin attributes
 * from a layout's XML, including layouts pulled in by include tags, and applies them to views that
 * are already inflated. A second preference holds an area suffix, which is used to find an
 * area-specific variant of a layout. Both skinResource and area are loaded by init, which runs in
 * the constructor and again on each reload call.
 */
package cn.com.talletia.android.resource;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.android.common.util.AssetFileUtil;
import cn.com.talletia.android.common.util.SharedPreferencesUtil;
import cn.com.talletia.android.common.util.StringUtil;
import cn.com.talletia.android.resource.skin.SkinAttributes;
import cn.com.talletia.android.resource.util.ResourceUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p> 描述 </p>
 * <p> 该类是为APP提供透明皮肤化功能而提供的API类。该类不负责reload功能，用户需自行调用reload方法</p>
 */
public class ResourceManager {
    private static final String TAG = ResourceManager.class.getSimpleName();

    /**
     * Attribute read from an include element to find the resource ID of the layout it pulls in.
     */
    private static final String LAYOUT = "layout";

    /**
     * Package name that marks framework resources; getSkinResourceID returns their IDs unchanged.
     */
    private static final String ANDROID_PACKAGE_NAME = "android";

    private static final String TAG_MERGE = "merge";

    /**
     * Elements with this name are expanded recursively, not read as views.
     */
    private static final String TAG_INCLUDE = "include";

    private static final String TAG_1995 = "blink";

    private static final String TAG_REQUEST_FOCUS = "requestFocus";

    /**
     * 区域后缀，标记某个APP需要进行国别化处理，用作资源名称的结尾
     */
    private String area;
    
    /**
     * BaseResource，封装原Application资源
     */
    private BaseResource baseResource;

    /**
     * SkinResource，皮肤包资源
     */
    private SkinResource skinResource;

    /**
     * Used to read preferences, find the files directory and package name, and open layout XML.
     */
    private Context appContext;

    /**
     * 资源工具类
     */
    private ResourceUtil resourceUtil;

    /**
     * 默认构造函数<br/>
     *
     * @param application
     */
    public ResourceManager(Application application) {
        // The default BaseResource takes the application's own assets, display metrics and
        // configuration, so any resource not found in the skin resolves as it would without
        // skinning.
        this(application, new BaseResource(application,
        application.getAssets(), application.getResources().getDisplayMetrics(),
        application.getResources().getConfiguration()));
    }

    /**
     * 构造函数<br/>
     *
     * @param application
     * @param baseResource
     */
    public ResourceManager(Application application, BaseResource baseResource) {
        this.baseResource = baseResource;
        this.appContext = application;
        resourceUtil = new ResourceUtil(application);
        // The link is set before init because BaseResource's overrides call this manager. Once
        // init has run, any lookup through BaseResource reaches the skin.
        this.baseResource.setResourceManager(this);
        // Loads the skin and the area suffix, so they are ready as soon as construction returns.
        init();
    }

    /********************************************
     * 
     * 外部使用的主要方法
     * 
     *******************************************/
    /**
     * 初始化皮肤和语言<br/>
     *
     */
    public void init(){
        initSkinResource();
        initArea();
    }

    /**
     * 重新reload一次资源<br/>
     *
     */
    public void reload(){
        init();
    }

    /**
     * 初始化该页面中所有的指定View的皮肤<br/>
     *
     * @param viewGroup
     * @param layoutResID
     */
    public void initViewsSkin(ViewGroup viewGroup, int layoutResID){
        // Reads the attributes from the layout XML, not from the view tree; only elements that
        // declare an id appear in the list.
        List<SkinAttributes> lstSkinAttributes = getLayoutSkinAttributes(appContext, layoutResID);
        for (SkinAttributes sa : lstSkinAttributes) {
            int id = sa.getId();
            // Entries whose view is not in this group are skipped, for example those from an
            // include branch that was not inflated here.
            View view = viewGroup.findViewById(id);
            if (view == null) {
                continue;
            }
            int iBackgroundRes = sa.getBackgroundRes();
            // -1 means the element did not set this attribute. With no skin match the view keeps
            // its current background.
            if (iBackgroundRes != -1) {
                Drawable skinDrawable = getSkinDrawable(iBackgroundRes);
                if (skinDrawable != null) {
                    view.setBackgroundDrawable(skinDrawable);
                }
            }

            // Text colour and size are applied only to TextView and its subclasses; other views
            // get only the background.
            if (view instanceof TextView) {
                int iTextColorRes = sa.getTextColorRes();
                if (iTextColorRes != -1) {
                    Integer iSkinColor = getSkinColor(iTextColorRes);
                    if (iSkinColor != null) {
                        ((TextView)view).setTextColor(iSkinColor);
                    }
                }

                int iTextSizeRes = sa.getTextSizeRes();
                if (iTextSizeRes != -1) {
                    // The skin size is a pixel value divided by density, for example 42px at
                    // density 3.0 gives 14. TextView.setTextSize(float) reads that number as
                    // scaled pixels.
                    Float fSkinDimension = getSkinTextSize(iTextSizeRes);
                    if (fSkinDimension != null) {
                        ((TextView)view).setTextSize(fSkinDimension);
                    }
                }
            }
        }
    }

    /**
     * 获取layout的关于area的资源ID<br/>
     *
     * @param origID
     * @return
     */
    public int getBaseResourceAreaLayoutID(int origID){
        // With no area set, 0 is returned, and callers should use the original ID.
        if (StringUtil.isEmpty(area)) {
            return 0;
        }
        String resourceName = baseResource.getResourceEntryName(origID);
        String resourceTypeName = baseResource.getResourceTypeName(origID);
        Log.i(TAG, "translate BaseResource ID, resourceName:" + resourceName);
        Log.i(TAG, "translate BaseResource ID, resourceTypeName:" + resourceTypeName);
        Log.i(TAG, "translate BaseResource ID, suffix:" + area);

        // For a layout named activity_main and area cn, this looks up activity_main_cn of the same
        // type in the app's own package.
        String newResourceName = resourceName + "_" + area;
        Log.i(TAG, "translate BaseResource ID, new resourceName:" + newResourceName);
        int iNewID = baseResource.getIdentifier(newResourceName, resourceTypeName,
        appContext.getPackageName());
        Log.i(TAG, "translate BaseResource ID, new ID:" + iNewID);
        // A missing variant still returns 0, so the caller sees the same result as when no area is
        // set.
        if (iNewID == 0) {
            Log.i(TAG, "translate BaseResource ID failed.");
        }
        return iNewID;
    }

    /********************************************
     * 
     * 皮肤资源
     * 
     *******************************************/

    /**
     * 获取皮肤图片<br/>
     *
     * @param id
     * @return
     */
    public Drawable getSkinDrawable(int id){

        if (skinResource != null) {
            try {
                // An ID below 1 means the skin has no entry with the same name and type, so null
                // tells the caller to fall back.
                int iSkinID = getSkinResourceID(id);
                if (iSkinID < 1) {
                    Log.i(TAG, "get skin Drawable not found");
                    return null;
                }
                Drawable skinDrawable = skinResource.getDrawable(iSkinID);
                if (skinDrawable == null) {
                    Log.i(TAG, "get skin Drawable not found");
                    return null;
                }
                Log.i(TAG, "get skin Drawable found");
                return skinDrawable;
            }
            catch (Resources.NotFoundException e) {
                Log.i(TAG, "get skin Drawable error", e);
                return null;
            }
        }
        return null;
    }

    /**
     * 获取皮肤颜色<br/>
     *
     * @param id
     * @return
     */
    public Integer getSkinColor(int id){
        if (skinResource != null) {
            try {
                int iSkinID = getSkinResourceID(id);
                // If the lookup gave 0, getColor throws NotFoundException, which is caught below
                // and turned into null.
                int skinColor = skinResource.getColor(iSkinID);
                Log.i(TAG, "get skin Color sucess");
                return skinColor;
            }
            catch (Resources.NotFoundException e) {
                Log.i(TAG, "get skin Color error", e);
                return null;
            }
        }
        return null;
    }

    /**
     * 获取皮肤尺寸<br/>
     *
     * @param id
     * @return
     */
    public Float getSkinDimension(int id){
        if (skinResource != null) {
            try {
                int iSkinID = getSkinResourceID(id);
                float skinDimension = skinResource.getDimension(iSkinID);
                Log.i(TAG, "get skin Dimension found");
                return skinDimension;
            }
            catch (Resources.NotFoundException e) {
                Log.i(TAG, "get skin Dimension error", e);
                return null;
            }
        }
        return null;
    }

    /**
     * 获取字号<br/>
     *
     * @param id
     * @return
     */
    public Float getSkinTextSize(int id){
        // Uses the app's density, not the skin's, because the result is used by views of this app.
        float scaleRatio = baseResource.getDisplayMetrics().density;
        return getSkinDensityDimension(id, scaleRatio);
    }

    /**
     * 获取密度尺寸<br/>
     *
     * @param id
     * @param scaleRatio 密度
     * @return
     */
    public Float getSkinDensityDimension(int id, float scaleRatio){
        Float fSkinDimension = getSkinDimension(id);
        if (fSkinDimension != null) {
            // For example, a 36px skin dimension with scaleRatio 3.0 gives 12.
            return fSkinDimension / scaleRatio;
        }
        return null;
    }

    /**
     * Builds the path files/skins/ under the app's private files directory, where skin APKs are
     * expected.
     */
    private void initSkinResource(){
        String skinDir = appContext.getFilesDir().getPath() + "/" + "skins"
        + "/";
        //1、从assets中复制skins到工程目录下，便于后续取出。
        AssetFileUtil.copyAssets(appContext, "skins", skinDir);
        // The stored value is a file name relative to the skins directory.
        String strSkinFileName = SharedPreferencesUtil.getInstance(appContext).getString(
        "skinFileName", null);
        // When no name is stored, the field keeps whatever skin it already held; reload does not
        // clear it.
        if (!StringUtil.isEmpty(strSkinFileName)) {
            // A missing file or a failed parse gives null, which makes every skin lookup return
            // null or the original ID.
            skinResource = ResourceManager.getApkResource(appContext, skinDir + strSkinFileName);
        }
    }

    private void initArea(){
        // Replaced on every init; an absent preference sets area to null, which turns off area
        // layout lookup.
        area = SharedPreferencesUtil.getInstance(appContext).getString(
        "app_area", null);
    }

    /**
     * Maps by name: an app drawable named bg_main becomes the ID of drawable bg_main in the skin
     * package. Without a skin the same ID is returned, and with no match 0 is returned.
     */
    public int getSkinResourceID(int id){
        if (skinResource == null) {
            Log.w(TAG, "skinResource is null, use default ResourceID:" + id);
            return id;
        }
        String resourceName = baseResource.getResourceEntryName(id);
        String resourceTypeName = baseResource.getResourceTypeName(id);
        String resourcePackageName = baseResource.getResourcePackageName(id);
        // Framework IDs are shared across packages, so a name lookup in the skin package would
        // fail for them.
        if (ANDROID_PACKAGE_NAME.equalsIgnoreCase(resourcePackageName)) {//表示这个是系统的资源，不是自己的，所以直接使用原ID，如果使用了下面的逻辑就会发生找不到的情况。
            return id;
        }
        Log.i(TAG, "get Skin Resource ID resourceName:" + resourceName);
        Log.i(TAG, "get Skin Resource ID resourceTypeName:" + resourceTypeName);
        Log.i(TAG, "get Skin Resource ID resourcePackageName:" + resourcePackageName);
        Log.i(TAG, "get Skin Resource ID skinResource PackageName:"
        + skinResource.getPackageName());
        // Uses the package name taken from the skin APK's manifest in getApkResource; without it
        // the lookup cannot find the skin's entries.
        int iSkinID = skinResource.getIdentifier(resourceName, resourceTypeName,
        skinResource.getPackageName());
        if (iSkinID < 1) {
            Log.w(TAG, "getSkinResourceID not found, please check it!");
            return 0;
        }
        return iSkinID;
    }

    /**
     * 获得layout中所有的皮肤属性<br/>
     *
     * @param context
     * @param layoutResID 资源ID
     * @return 获取layout中包含的皮肤属性
     */
    public List<SkinAttributes> getLayoutSkinAttributes(Context context,
    int layoutResID){
        XmlResourceParser objParser = context.getResources().getXml(layoutResID);
        List<SkinAttributes> lstAttributeSet = new ArrayList<SkinAttributes>();
        try {
            int state = 0;
            do {
                // Reads events until END_DOCUMENT; only start tags are handled, and nested
                // elements are reached in document order.
                state = objParser.next();
                if (state == XmlPullParser.START_TAG) {

                    String name = objParser.getName();
                    if (TAG_INCLUDE.equals(name)) {
                        // 0 is the default when the include has no layout attribute.
                        int iIncludeLayoutResID = objParser.getAttributeResourceValue(null,
                        LAYOUT, 0);
                        List<SkinAttributes> lstIncludeSkinAttrs = getLayoutSkinAttributes(context,
                        iIncludeLayoutResID);
                        lstAttributeSet.addAll(lstIncludeSkinAttrs);
                    }
                    else {
                        // The id value -1 means the element declared no android id; such elements
                        // cannot be found later by findViewById.
                        SkinAttributes sas = new SkinAttributes(context, objParser);

                        if (sas.getId() == -1) {
                            Log.v(TAG, "WARNNING: " + name + " attr id not exist, "
                            + "will lose all skin attrs, "
                            + " please check it !");
                        }
                        else {
                            lstAttributeSet.add(sas);
                        }
                    }
                }
            } while (state != XmlPullParser.END_DOCUMENT);
        }
        catch (XmlPullParserException e) {
            Log.w(TAG, "getLayoutSkinAttributes XmlPullParserException", e);
        }
        catch (IOException e) {
            Log.w(TAG, "getLayoutSkinAttributes IOException", e);
        }
        catch (Exception e) {
            // On any exception parsing stops and the attributes gathered so far are still
            // returned.
            Log.w(TAG, "getLayoutSkinAttributes Exception", e);
        }
        finally {
            // Closes the parser on every path, including after an exception.
            objParser.close();
        }
        return lstAttributeSet;
    }

    /**
     * 获取由path指示的皮肤<br/>
     *
     * @param context
     * @param path
     * @return
     */
    public static SkinResource getApkResource(Context context, String path){
        // A missing file gives null before any reflection is attempted.
        if (!new File(path).exists()) {
            return null;
        }
        String apkPath = path;
        String packageParserClassPath = "android.content.pm.PackageParser";
        String assetManagerClassPath = "android.content.res.AssetManager";
        try {
            // PackageParser is a framework class that is not part of the public SDK, so it is
            // reached by reflection. Here it is used only to read the APK's ApplicationInfo.
            Class<?> pkgParserCls = Class.forName(packageParserClassPath);
            Class<?>[] typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Constructor<?> pkgParserCt = pkgParserCls.getConstructor(typeArgs);
            Object[] valueArgs = new Object[1];
            valueArgs[0] = apkPath;
            Object pkgParser = pkgParserCt.newInstance(valueArgs);
            // 这个是与显示有关的, 里面涉及到一些像素显示等等, 我们使用默认的情况
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();
            typeArgs = new Class[4];
            typeArgs[0] = File.class;
            typeArgs[1] = String.class;
            typeArgs[2] = DisplayMetrics.class;
            typeArgs[3] = Integer.TYPE;
            // Looks up parsePackage(File, String, DisplayMetrics, int); flags 0 ask for a plain
            // parse.
            Method pkgParserParsePackageMtd = pkgParserCls.getDeclaredMethod("parsePackage",
            typeArgs);
            valueArgs = new Object[4];
            valueArgs[0] = new File(apkPath);
            valueArgs[1] = apkPath;
            valueArgs[2] = metrics;
            valueArgs[3] = 0;
            Object pkgParserPkg = pkgParserParsePackageMtd.invoke(pkgParser, valueArgs);
            // 应用程序信息包, 这个公开的, 不过有些函数, 变量没公开
            Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
            ApplicationInfo appInfo = (ApplicationInfo)appInfoFld.get(pkgParserPkg);

            Class<?> assetMagCls = Class.forName(assetManagerClassPath);
            // A new AssetManager that holds only the skin APK once addAssetPath runs, so the
            // skin's resources are kept apart from the app's.
            Object assetMag = assetMagCls.newInstance();
            typeArgs = new Class[1];
            typeArgs[0] = String.class;
            Method assetMagAddAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",
            typeArgs);
            valueArgs = new Object[1];
            valueArgs[0] = apkPath;
            assetMagAddAssetPathMtd.invoke(assetMag, valueArgs);

            Resources res = context.getResources();
            typeArgs = new Class[3];
            typeArgs[0] = assetMag.getClass();
            // The constructor types are taken from the live objects, so they must match a public
            // SkinResource constructor exactly or getConstructor throws.
            typeArgs[1] = res.getDisplayMetrics().getClass();
            typeArgs[2] = res.getConfiguration().getClass();
            Constructor<SkinResource> resCt = SkinResource.class.getConstructor(typeArgs);
            valueArgs = new Object[3];
            valueArgs[0] = assetMag;
            // The app's own metrics and configuration are used, so skin resources resolve the same
            // density and locale qualifiers as the app.
            valueArgs[1] = res.getDisplayMetrics();
            valueArgs[2] = res.getConfiguration();
            SkinResource skinResource = resCt.newInstance(valueArgs);

            if (appInfo != null) {
                // The package name must be set for getSkinResourceID to look up names in the skin.
                skinResource.setPackageName(appInfo.packageName);
                if (appInfo.icon != 0) {
                    // 图标ID属于皮肤包，需从皮肤资源中加载
                    Drawable iconDrawable = skinResource.getDrawable(appInfo.icon);
                    if (iconDrawable != null) {
                        skinResource.setIconDrawable(iconDrawable);
                    }
                }
            }
            return skinResource;
        }
        catch (Exception e) {
            Log.e(TAG, "getApkResource error", e);
            return null;
        }
    }

    /**
     * @return skinResource
     */
    public SkinResource getSkinResource() {
        return skinResource;
    }

    /**
     * @param skinResource 要设置的 skinResource
     */
    public void setSkinResource(SkinResource skinResource) {
        // Later lookups use the new skin; views already skinned keep what initViewsSkin gave them
        // until it is run again. The next init replaces this value only if a skin file name is
        // stored.
        this.skinResource = skinResource;
    }

    /**
     * @return baseResource
     */
    public BaseResource getBaseResource() {
        return baseResource;
    }

    /**
     * @param baseResource 要设置的 baseResource
     */
    public void setBaseResource(BaseResource baseResource) {
        // Only this field changes: the new BaseResource is not linked back to this manager, unlike
        // in the constructor.
        this.baseResource = baseResource;
    }

    /**
     * @return area
     */
    public String getResourceArea() {
        return area;
    }

    /**
     * @param resourceArea 要设置的 area
     */
    public void setResourceArea(String resourceArea) {
        // Takes effect on the next getBaseResourceAreaLayoutID call, but init or reload overwrites
        // it with the stored preference.
        this.area = resourceArea;
    }

    /**
     * @return resourceUtil
     */
    public ResourceUtil getResourceUtil() {
        return resourceUtil;
    }

    /**
     * @param resourceUtil 要设置的 resourceUtil
     */
    public void setResourceUtil(ResourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;
    }

}
